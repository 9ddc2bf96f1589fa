// Replacement for the Soomla store's GoodEquippedEvent (Soomla is not served): an event of its bus.
package com.soomla.store.events;

public class GoodEquippedEvent
{
    private final String m_goodItemId;

    public GoodEquippedEvent(String goodItemId)
    {
        m_goodItemId = goodItemId;
    }

    public String getGoodItemId()
    {
        return m_goodItemId;
    }
}
