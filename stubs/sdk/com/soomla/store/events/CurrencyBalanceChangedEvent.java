// Replacement for the Soomla store's CurrencyBalanceChangedEvent (Soomla is not served): an event of its bus.
package com.soomla.store.events;

public class CurrencyBalanceChangedEvent
{
    private final String m_currencyItemId;
    private final int m_balance;
    private final int m_amountAdded;

    public CurrencyBalanceChangedEvent(String currencyItemId, int balance, int amountAdded)
    {
        m_currencyItemId = currencyItemId;
        m_balance = balance;
        m_amountAdded = amountAdded;
    }

    public String getCurrencyItemId()
    {
        return m_currencyItemId;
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
