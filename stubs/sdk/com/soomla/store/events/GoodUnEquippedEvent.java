// Replacement for the Soomla store's GoodUnEquippedEvent (Soomla is not served): an event of its bus.
package com.soomla.store.events;

public class GoodUnEquippedEvent
{
    private final String m_goodItemId;

    public GoodUnEquippedEvent(String goodItemId)
    {
        m_goodItemId = goodItemId;
    }

    public String getGoodItemId()
    {
        return m_goodItemId;
    }
}
