// Replacement for the Soomla store's RestoreTransactionsFinishedEvent (Soomla is not served): an event of its bus.
package com.soomla.store.events;

public class RestoreTransactionsFinishedEvent
{
    private final boolean m_success;

    public RestoreTransactionsFinishedEvent(boolean success)
    {
        m_success = success;
    }

    public boolean isSuccess()
    {
        return m_success;
    }
}
