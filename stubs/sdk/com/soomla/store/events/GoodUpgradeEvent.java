// Replacement for the Soomla store's GoodUpgradeEvent (Soomla is not served): an event of its bus.
package com.soomla.store.events;

public class GoodUpgradeEvent
{
    private final String m_goodItemId;
    private final String m_currentUpgrade;

    public GoodUpgradeEvent(String goodItemId, String currentUpgrade)
    {
        m_goodItemId = goodItemId;
        m_currentUpgrade = currentUpgrade;
    }

    public String getGoodItemId()
    {
        return m_goodItemId;
    }

    public String getCurrentUpgrade()
    {
        return m_currentUpgrade;
    }
}
