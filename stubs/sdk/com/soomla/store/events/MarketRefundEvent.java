// Replacement for the Soomla store's MarketRefundEvent (Soomla is not served): an event of its bus.
package com.soomla.store.events;

import com.soomla.store.domain.PurchasableVirtualItem;

public class MarketRefundEvent
{
    private final PurchasableVirtualItem m_purchasableVirtualItem;

    public MarketRefundEvent(PurchasableVirtualItem purchasableVirtualItem)
    {
        m_purchasableVirtualItem = purchasableVirtualItem;
    }

    public PurchasableVirtualItem getPurchasableVirtualItem()
    {
        return m_purchasableVirtualItem;
    }
}
