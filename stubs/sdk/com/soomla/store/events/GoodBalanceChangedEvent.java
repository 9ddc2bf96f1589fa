// Replacement for the Soomla store's GoodBalanceChangedEvent (Soomla is not served): an event of its bus.
package com.soomla.store.events;

public class GoodBalanceChangedEvent
{
    private final String m_goodItemId;
    private final int m_balance;
    private final int m_amountAdded;

    public GoodBalanceChangedEvent(String goodItemId, int balance, int amountAdded)
    {
        m_goodItemId = goodItemId;
        m_balance = balance;
        m_amountAdded = amountAdded;
    }

    public String getGoodItemId()
    {
        return m_goodItemId;
    }

    public int getBalance()
    {
        return m_balance;
    }

    public int getAmountAdded()
    {
        return m_amountAdded;
    }
}
