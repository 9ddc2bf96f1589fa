// Replacement for the Soomla store's MarketPurchaseStartedEvent (Soomla is not served): an event of its bus.
package com.soomla.store.events;

import com.soomla.store.domain.PurchasableVirtualItem;

public class MarketPurchaseStartedEvent
{
    private final PurchasableVirtualItem m_purchasableVirtualItem;

    public MarketPurchaseStartedEvent(PurchasableVirtualItem purchasableVirtualItem)
    {
        m_purchasableVirtualItem = purchasableVirtualItem;
    }

    public PurchasableVirtualItem getPurchasableVirtualItem()
    {
        return m_purchasableVirtualItem;
    }
}
