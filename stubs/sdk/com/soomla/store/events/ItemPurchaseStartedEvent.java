// Replacement for the Soomla store's ItemPurchaseStartedEvent (Soomla is not served): an event of its bus.
package com.soomla.store.events;

public class ItemPurchaseStartedEvent
{
    private final String m_itemId;

    public ItemPurchaseStartedEvent(String itemId)
    {
        m_itemId = itemId;
    }

    public String getItemId()
    {
        return m_itemId;
    }
}
