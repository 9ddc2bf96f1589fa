// Replacement for the Soomla store's MarketPurchaseEvent (Soomla is not served): an event of its bus.
package com.soomla.store.events;

import com.soomla.store.domain.PurchasableVirtualItem;

public class MarketPurchaseEvent
{
    private final PurchasableVirtualItem m_purchasableVirtualItem;

    public MarketPurchaseEvent(PurchasableVirtualItem purchasableVirtualItem)
    {
        m_purchasableVirtualItem = purchasableVirtualItem;
    }

    public PurchasableVirtualItem getPurchasableVirtualItem()
    {
        return m_purchasableVirtualItem;
    }
}
