/*
 * Connects the SOOMLA store library to native code identified by the nativeRef passed to the
 * constructor. The constructor subscribes this object to the Otto event bus, initializes SOOMLA
 * with a secret fetched from native code, hands itself to the store as its asset source and sets
 * the Google Play public key. The store then reads currencies, goods and packs through the
 * IStoreAssets methods, each of which pulls arrays from native code via m_nativeRef. Store events
 * arrive on the @Subscribe methods and are relayed to native code through the eventCallback
 * methods, which differ only in the extra values they carry. shutdown, also run from
 * onPluginDestroy, ends the bus subscription.
 */
package net.brineza.plugins.soomla;

import com.soomla.BusProvider;
import com.soomla.Soomla;
import com.soomla.SoomlaApp;
import com.soomla.store.IStoreAssets;
import com.soomla.store.SoomlaStore;
import com.soomla.store.StoreInventory;
import com.soomla.store.billing.google.GooglePlayIabService;
import com.soomla.store.data.StoreInfo;
import com.soomla.store.domain.MarketItem;
import com.soomla.store.domain.PurchasableVirtualItem;
import com.soomla.store.domain.VirtualCategory;
import com.soomla.store.domain.virtualCurrencies.VirtualCurrency;
import com.soomla.store.domain.virtualCurrencies.VirtualCurrencyPack;
import com.soomla.store.domain.virtualGoods.VirtualGood;
import com.soomla.store.events.BillingNotSupportedEvent;
import com.soomla.store.events.BillingSupportedEvent;
import com.soomla.store.events.CurrencyBalanceChangedEvent;
import com.soomla.store.events.GoodBalanceChangedEvent;
import com.soomla.store.events.GoodEquippedEvent;
import com.soomla.store.events.GoodUnEquippedEvent;
import com.soomla.store.events.GoodUpgradeEvent;
import com.soomla.store.events.IabServiceStartedEvent;
import com.soomla.store.events.IabServiceStoppedEvent;
import com.soomla.store.events.ItemPurchaseStartedEvent;
import com.soomla.store.events.ItemPurchasedEvent;
import com.soomla.store.events.MarketItemsRefreshFailedEvent;
import com.soomla.store.events.MarketItemsRefreshFinishedEvent;
import com.soomla.store.events.MarketItemsRefreshStartedEvent;
import com.soomla.store.events.MarketPurchaseCancelledEvent;
import com.soomla.store.events.MarketPurchaseEvent;
import com.soomla.store.events.MarketPurchaseStartedEvent;
import com.soomla.store.events.MarketRefundEvent;
import com.soomla.store.events.RestoreTransactionsFinishedEvent;
import com.soomla.store.events.RestoreTransactionsStartedEvent;
import com.soomla.store.events.SoomlaStoreInitializedEvent;
import com.soomla.store.events.UnexpectedStoreErrorEvent;
import com.soomla.store.exceptions.InsufficientFundsException;
import com.soomla.store.exceptions.VirtualItemNotFoundException;
import com.soomla.store.purchaseTypes.PurchaseWithMarket;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import net.brineza.helper.VPlayApplication;
import net.brineza.plugins.AbstractPluginItem;

public class StoreItem extends AbstractPluginItem implements IStoreAssets {

	/**
	 * True from a successful bus registration until shutdown unregisters; it keeps shutdown from
	 * unregistering twice or unregistering an object that never registered.
	 */
	private boolean m_isRegistered = false;

	public StoreItem(long nativeRef) {
		super(nativeRef);

		log("Init new StoreItem...");

		// Registering before initializing lets this object receive events the store posts during
		// its own initialization.
		try {
			BusProvider.getInstance().register(this);
			// Set right after registering, so a NullPointerException in a later step still leaves
			// shutdown able to unregister.
			m_isRegistered = true;

			SoomlaApp.setExternalContext(VPlayApplication.getContext());
			Soomla.initialize(getSecret(nativeRef));
			SoomlaStore.getInstance().initialize(this);

			GooglePlayIabService billingService = GooglePlayIabService.getInstance();
			billingService.setPublicKey(getPublicKey(nativeRef));
		}
		catch(NullPointerException e) {
			log("Exception: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public void shutdown() {
		// Guarded so repeated calls, such as shutdown followed by onPluginDestroy, unregister only
		// once.
		if(m_isRegistered) {
			m_isRegistered = false;
			BusProvider.getInstance().unregister(this);
		}
	}

	@Override
	public void onPluginDestroy() {
		// Base cleanup runs first, then the bus subscription is dropped so no further store events
		// reach native code through this instance.
		super.onPluginDestroy();

		shutdown();
	}

	public int getItemBalance(String productId) throws VirtualItemNotFoundException {
		// An unknown id raises VirtualItemNotFoundException to the caller instead of returning a
		// balance.
		return StoreInventory.getVirtualItemBalance(productId);
	}

	public void restoreTransactions() {
		SoomlaStore.getInstance().restoreTransactions();
	}

	public void buyItemWithItemId(String productId) throws VirtualItemNotFoundException, InsufficientFundsException {
		// Passes no payload; failures come back as exceptions, for an unknown id or for too little
		// balance when the item costs virtual currency.
		StoreInventory.buy(productId, null);
	}

	public void giveAmount(String productId, int amount) throws VirtualItemNotFoundException {
		StoreInventory.giveVirtualItem(productId, amount);
	}

	public void takeAmount(String productId, int amount) throws VirtualItemNotFoundException {
		StoreInventory.takeVirtualItem(productId, amount);
	}

	public MarketItem getMarketItem(String productId) throws VirtualItemNotFoundException {
		MarketItem marketItem = null;
		// An unknown id throws here, before the purchase type is checked.
		PurchasableVirtualItem pvi = StoreInfo.getPurchasableItem(productId);
		// Only items sold through the market carry a MarketItem; any other purchase type logs a
		// warning and returns null, so callers must handle null.
		if(pvi.getPurchaseType() instanceof PurchaseWithMarket) {
			PurchaseWithMarket pm = (PurchaseWithMarket) pvi.getPurchaseType();
			marketItem = pm.getMarketItem();
		} else {
			log("Warning: Purchasetype is not PurchaseWithMarket ("+productId+")!");
		}

		return marketItem;
	}

	//
	//  IStoreAssets implementation
	//
	@Override public int getVersion() {
		// Asset definitions live on the native side; each IStoreAssets call crosses to native code
		// with m_nativeRef and returns its result to the store as is.
		return getAssetsVersion(m_nativeRef);
	}

	@Override public VirtualCurrency[] getCurrencies() {
		return getAssetsCurrencies(m_nativeRef);
	}

	@Override
	public VirtualGood[] getGoods() {
		return getAssetsGoods(m_nativeRef);
	}

	@Override
	public VirtualCurrencyPack[] getCurrencyPacks() {
		return getAssetsCurrencyPacks(m_nativeRef);
	}

	@Override
	public VirtualCategory[] getCategories() {
		// Goods are fetched from native code again here rather than cached, so the category
		// matches what getGoods returns at this moment.
		VirtualGood[] goods = this.getGoods();
		ArrayList<String> goodsItemIds = new ArrayList<String>();

		for(int i = 0; i < goods.length; i++) {
			goodsItemIds.add(goods[i].getItemId());
		}

		// All goods go into one category named "General"; goods "sword" and "shield" give one
		// category listing both ids in getGoods order.
		return new VirtualCategory[] {
			new VirtualCategory("General", goodsItemIds)
		};
	}

	//
	// Otto event bus subscribers
	//

	@Subscribe
	public void onBillingNotSupported(BillingNotSupportedEvent billingNotSupportedEvent) {
		// Both billing events use one native event name, "billingSupported", told apart only by
		// the boolean: false here, true in onBillingSupported.
		log("Java: onBillingNotSupported");

		eventCallback2(m_nativeRef, "billingSupported", false);
	}

	@Subscribe
	public void onBillingSupported(BillingSupportedEvent billingSupportedEvent) {
		log("Java: onBillingSupported");

		eventCallback2(m_nativeRef, "billingSupported", true);
	}

	@Subscribe
	public void onCurrencyBalanceChanged(CurrencyBalanceChangedEvent currencyBalanceChangedEvent) {
		log("Java: onCurrencyBalanceChanged");

		// Sends the currency id, its new balance and the amount added in this change, using the
		// five-argument callback.
		eventCallback5(m_nativeRef, "currencyBalanceChanged", currencyBalanceChangedEvent.getCurrencyItemId(), currencyBalanceChangedEvent.getBalance(), currencyBalanceChangedEvent.getAmountAdded());
	}

	@Subscribe
	public void onGoodBalanceChanged(GoodBalanceChangedEvent goodBalanceChangedEvent) {
		log("Java: onGoodBalanceChanged");

		eventCallback5(m_nativeRef, "goodBalanceChanged", goodBalanceChangedEvent.getGoodItemId(), goodBalanceChangedEvent.getBalance(), goodBalanceChangedEvent.getAmountAdded());
	}

	@Subscribe
	public void onVirtualGoodEquipped(GoodEquippedEvent virtualGoodEquippedEvent) {
		log("Java: onVirtualGoodEquipped");

		eventCallback3(m_nativeRef, "goodEquipped", virtualGoodEquippedEvent.getGoodItemId());
	}

	@Subscribe
	public void onVirtualGoodUnequipped(GoodUnEquippedEvent virtualGoodUnEquippedEvent) {
		log("Java: onVirtualGoodUnequipped");

		eventCallback3(m_nativeRef, "goodUnequipped", virtualGoodUnEquippedEvent.getGoodItemId());
	}

	@Subscribe
	public void onGoodUpgradeEvent(GoodUpgradeEvent goodUpgradeEvent) {
		log("Java: onGoodUpgradeEvent");

		// The upgrade value from getCurrentUpgrade travels as a string through the four-argument
		// callback.
		eventCallback4(m_nativeRef, "goodUpgrade", goodUpgradeEvent.getGoodItemId(), goodUpgradeEvent.getCurrentUpgrade());
	}

	@Subscribe
	public void onItemPurchased(ItemPurchasedEvent itemPurchasedEvent) {
		log("Java: onItemPurchased");

		eventCallback3(m_nativeRef, "itemPurchased", itemPurchasedEvent.getItemId());
	}

	@Subscribe
	public void onItemPurchaseStarted(ItemPurchaseStartedEvent itemPurchaseStartedEvent) {
		// Logged only; native code gets no event for this, nor for store initialization or the IAB
		// service starting and stopping.
		log("Java: onItemPurchaseStarted");
	}

	@Subscribe
	public void onMarketPurchaseCancelled(MarketPurchaseCancelledEvent marketPurchaseCancelledEvent) {
		log("Java: onMarketPurchaseCancelled");

		// Market purchase events report the id of the purchasable item carried by the event.
		eventCallback3(m_nativeRef, "storePurchaseCanceled", marketPurchaseCancelledEvent.getPurchasableVirtualItem().getItemId());
	}

	@Subscribe
	public void onMarketPurchase(MarketPurchaseEvent marketPurchaseEvent) {
		log("Java: onMarketPurchase");

		eventCallback3(m_nativeRef, "storePurchased", marketPurchaseEvent.getPurchasableVirtualItem().getItemId());
	}

	@Subscribe
	public void onMarketPurchaseStarted(MarketPurchaseStartedEvent marketPurchaseStartedEvent) {
		log("Java: onMarketPurchaseStarted");

		eventCallback3(m_nativeRef, "storePurchaseStarted", marketPurchaseStartedEvent.getPurchasableVirtualItem().getItemId());
	}

	@Subscribe
	public void onRestoreTransactionsFinished(RestoreTransactionsFinishedEvent restoreTransactionsFinishedEvent) {
		log("Java: onRestoreTransactionsFinished");

		// The restore's success flag is forwarded as the boolean.
		eventCallback2(m_nativeRef, "restoreAllTransactionsFinished", restoreTransactionsFinishedEvent.isSuccess());
	}

	@Subscribe
	public void onRestoreTransactionsStarted(RestoreTransactionsStartedEvent restoreTransactionsStartedEvent) {
		log("Java: onRestoreTransactionsStarted");

		eventCallback1(m_nativeRef, "restoreAllTransactionsStarted");
	}

	@Subscribe
	public void onUnexpectedErrorInStore(UnexpectedStoreErrorEvent unexpectedStoreError) {
		log("Java: onUnexpectedErrorInStore");

		eventCallback1(m_nativeRef, "unexpectedError");
	}

	@Subscribe
	public void onSoomlaStoreInitialized(SoomlaStoreInitializedEvent soomlaStoreInitializedEvent) {
		log("Java: onSoomlaStoreInitialized");
	}

	@Subscribe
	public void onMarketRefund(MarketRefundEvent marketRefundEvent) {
		log("Java: onMarketRefund");

		eventCallback3(m_nativeRef, "storeRefund", marketRefundEvent.getPurchasableVirtualItem().getItemId());
	}

	@Subscribe
	public void onIabServiceStarted(IabServiceStartedEvent iabServiceStartedEvent) {
		log("Java: onIabServiceStarted");
	}

	@Subscribe
	public void onIabServiceStopped(IabServiceStoppedEvent iabServiceStoppedEvent) {
		log("Java: onIabServiceStopped");
	}

	@Subscribe
	public void onMarketItemsRefreshStarted(MarketItemsRefreshStartedEvent marketItemsRefreshStartedEvent) {
		log("Java: onMarketItemsRefreshStarted");

		eventCallback1(m_nativeRef, "marketItemsRefreshStarted");
	}

	@Subscribe
	public void onMarketItemsRefreshFinished(MarketItemsRefreshFinishedEvent marketItemsRefreshFinishedEvent) {
		log("Java: onMarketItemsRefreshFinishedEvent");

		// Refresh outcome is encoded twice: separate event names for finished and failed, each
		// with a fixed true or false.
		eventCallback2(m_nativeRef, "marketItemsRefreshFinished", true);
	}

	@Subscribe
	public void onMarketItemsRefreshFailed(MarketItemsRefreshFailedEvent marketItemsRefreshFailedEvent) {
		log("Java: onMarketItemsRefreshFailed");

		eventCallback2(m_nativeRef, "marketItemsRefreshFailed", false);
	}

	// native stuff
	public static native void eventCallback1(long nativeClassRef, String eventName);
	public static native void eventCallback2(long nativeClassRef, String eventName, boolean value);
	public static native void eventCallback3(long nativeClassRef, String eventName, String itemId);
	public static native void eventCallback4(long nativeClassRef, String eventName, String itemId, String value);
	public static native void eventCallback5(long nativeClassRef, String eventName, String itemId, int balance, int amountAdded);

	/**
	 * Both are read by the constructor: the secret goes to Soomla.initialize and the public key to
	 * the Google Play billing service.
	 */
	public static native String getSecret(long nativeClassRef);
	public static native String getPublicKey(long nativeClassRef);
	public static native int getAssetsVersion(long nativeClassRef);
	public static native VirtualCurrency[] getAssetsCurrencies(long nativeClassRef);
	public static native VirtualGood[] getAssetsGoods(long nativeClassRef);
	public static native VirtualCurrencyPack[] getAssetsCurrencyPacks(long nativeClassRef);
}
