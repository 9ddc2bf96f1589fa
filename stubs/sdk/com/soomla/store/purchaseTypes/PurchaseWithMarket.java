// Replacement for the Soomla store's PurchaseWithMarket (Soomla is not served): bought through the
// app store's billing, whose stand-in answers unpaid.
package com.soomla.store.purchaseTypes;

import com.soomla.BusProvider;
import com.soomla.store.billing.google.GooglePlayIabService;
import com.soomla.store.domain.MarketItem;
import com.soomla.store.events.ItemPurchaseStartedEvent;
import com.soomla.store.events.MarketPurchaseStartedEvent;

public class PurchaseWithMarket extends PurchaseType
{
    private final MarketItem m_marketItem;

    public PurchaseWithMarket(String productId, double price)
    {
        this(new MarketItem(productId, price));
    }

    public PurchaseWithMarket(MarketItem marketItem)
    {
        m_marketItem = marketItem;
    }

    public MarketItem getMarketItem()
    {
        return m_marketItem;
    }

    /**
     * Soomla passes the payload on to the market purchase. This stub ignores it, and the purchase
     * always ends in a posted cancel event.
     */
    @Override
    public void buy(String payload)
    {
        BusProvider.getInstance().post(new ItemPurchaseStartedEvent(getAssociatedItem().getItemId()));
        BusProvider.getInstance().post(new MarketPurchaseStartedEvent(getAssociatedItem()));
        GooglePlayIabService.getInstance().launchPurchaseFlow(getAssociatedItem());
    }
}
