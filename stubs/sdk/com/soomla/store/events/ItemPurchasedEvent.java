// Replacement for the Soomla store's ItemPurchasedEvent (Soomla is not served): an event of its bus.
package com.soomla.store.events;

public class ItemPurchasedEvent
{
    private final String m_itemId;

    public ItemPurchasedEvent(String itemId)
    {
        m_itemId = itemId;
    }

    public String getItemId()
    {
        return m_itemId;
    }
}
