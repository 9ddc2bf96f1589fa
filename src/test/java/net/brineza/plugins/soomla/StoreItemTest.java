/*
 * Tests StoreItem, which builds the store from answers registered with NativeSide before each
 * test: secret, public key, asset version, one currency, two goods and one currency pack. Balance
 * changes, purchases and restores are then checked as the eventCallback calls recorded for item 6.
 * The item is shut down after each test, and the last test shows that a shut-down item reports no
 * further events.
 */
package net.brineza.plugins.soomla;

import com.soomla.Soomla;
import com.soomla.store.billing.google.GooglePlayIabService;
import com.soomla.store.data.StoreInfo;
import com.soomla.store.domain.virtualCurrencies.VirtualCurrency;
import com.soomla.store.domain.virtualCurrencies.VirtualCurrencyPack;
import com.soomla.store.domain.virtualGoods.SingleUseVG;
import com.soomla.store.domain.virtualGoods.VirtualGood;
import com.soomla.store.exceptions.InsufficientFundsException;
import com.soomla.store.exceptions.VirtualItemNotFoundException;
import com.soomla.store.purchaseTypes.PurchaseWithMarket;
import com.soomla.store.purchaseTypes.PurchaseWithVirtualItem;

import net.brineza.RunningApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.engine.NativeSide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class StoreItemTest extends RunningApp
{
    private StoreItem item;

    @Before
    public void createStore()
    {
        NativeSide.answer("getSecret", "secret-1");
        NativeSide.answer("getPublicKey", "key-1");
        NativeSide.answer("getAssetsVersion", 2);
        // nut is the only currency; shield costs 10 nuts, while crown and the 50-nut sack pack are
        // bought through the market.
        NativeSide.answer("getAssetsCurrencies", new VirtualCurrency[] {new VirtualCurrency("Nuts", "", "nut")});
        NativeSide.answer("getAssetsGoods", new VirtualGood[] {
                new SingleUseVG("Shield", "", "shield", new PurchaseWithVirtualItem("nut", 10)),
                new SingleUseVG("Crown", "", "crown", new PurchaseWithMarket("crown_product", 0.99))});
        NativeSide.answer("getAssetsCurrencyPacks", new VirtualCurrencyPack[] {
                new VirtualCurrencyPack("Sack", "", "sack", 50, "nut", new PurchaseWithMarket("sack_product", 1.99))});
        item = new StoreItem(6);
        // Discards the getter calls made by the constructor, so each test starts from an empty
        // record.
        calls();
    }

    @After
    public void shutdownStore()
    {
        // Shutting down again is allowed, which matters because the last test has already shut the
        // item down.
        item.shutdown();
    }

    @Test
    public void startsTheStoreWithTheEnginesAssetsSecretAndKey() throws Exception
    {
        assertEquals("secret-1", field(null, Soomla.class, "s_secret"));
        assertEquals("key-1", field(GooglePlayIabService.getInstance(), GooglePlayIabService.class, "m_publicKey"));
        assertEquals(2, field(null, StoreInfo.class, "s_version"));
        assertEquals("sack", StoreInfo.getPurchasableItem("sack").getItemId());
    }

    @Test
    public void balancesGiveAndTakeReachTheEngine() throws Exception
    {
        item.giveAmount("nut", 30);
        // Taking 40 from 30 leaves 0 while the event still reports -40; each event lists the item,
        // new balance and change.
        item.takeAmount("nut", 40);
        // Giving a sack pack adds its 50 nuts to the currency rather than a sack balance.
        item.giveAmount("sack", 1);
        item.giveAmount("shield", 2);
        assertEquals(50, item.getItemBalance("nut"));
        assertEquals(2, item.getItemBalance("shield"));
        assertEquals("[eventCallback5(6, currencyBalanceChanged, nut, 30, 30), eventCallback5(6, currencyBalanceChanged, nut, 0, -40), "
                + "eventCallback5(6, currencyBalanceChanged, nut, 50, 50), eventCallback5(6, goodBalanceChanged, shield, 2, 2)]", calls());
        try {
            item.getItemBalance("unknown");
            fail();
        } catch (VirtualItemNotFoundException expected) {
        }
    }

    @Test
    public void buyingWithTheMarketIsCancelledUnpaidAndWithCurrencyNeedsFunds() throws Exception
    {
        // A market purchase with no payment ends as cancelled after idle, leaving the crown
        // balance at 0.
        item.buyItemWithItemId("crown");
        idle();
        assertEquals("[eventCallback3(6, storePurchaseStarted, crown), eventCallback3(6, storePurchaseCanceled, crown)]", calls());
        assertEquals(0, item.getItemBalance("crown"));

        item.giveAmount("nut", 5);
        try {
            // Shield costs 10 nuts and only 5 are held, so the purchase throws.
            item.buyItemWithItemId("shield");
            fail();
        } catch (InsufficientFundsException expected) {
        }
        item.giveAmount("nut", 10);
        calls();
        // With 15 nuts the purchase takes 10, leaving 5, adds one shield and then reports
        // itemPurchased.
        item.buyItemWithItemId("shield");
        assertEquals("[eventCallback5(6, currencyBalanceChanged, nut, 5, -10), eventCallback5(6, goodBalanceChanged, shield, 1, 1), "
                + "eventCallback3(6, itemPurchased, shield)]", calls());
    }

    @Test
    public void restoreAndMarketItems() throws Exception
    {
        item.restoreTransactions();
        assertEquals("[eventCallback1(6, restoreAllTransactionsStarted), eventCallback2(6, restoreAllTransactionsFinished, true)]", calls());
        assertEquals("crown_product", item.getMarketItem("crown").getProductId());
        // shield is bought with nuts, so it has no market item and null comes back; an unknown id
        // throws instead.
        assertNull(item.getMarketItem("shield"));
        try {
            item.getMarketItem("unknown");
            fail();
        } catch (VirtualItemNotFoundException expected) {
        }
    }

    @Test
    public void shutdownAndDestroyUnregisterOnce() throws Exception
    {
        // A second shutdown is harmless, and after it giveAmount reports nothing.
        item.shutdown();
        item.shutdown();
        item.giveAmount("nut", 1);
        StoreItem destroyed = new StoreItem(7);
        // Destroying the activity shuts item 7 down as well, so the explicit shutdown after it is
        // a second one.
        controller.pause().stop().destroy();
        destroyed.shutdown();
        item.giveAmount("nut", 1);
        // Strips the getter calls made while building item 7, such as getSecret(7), with their
        // separators; what remains must be empty.
        assertEquals("[]", calls().replaceAll("get\\w+\\(7\\)(, )?", ""));
    }
}
