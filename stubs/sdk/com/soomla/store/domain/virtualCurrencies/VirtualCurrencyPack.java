// Replacement for the Soomla store's VirtualCurrencyPack (Soomla is not served): an amount of a
// currency, bought as one item.
package com.soomla.store.domain.virtualCurrencies;

import com.soomla.store.domain.PurchasableVirtualItem;
import com.soomla.store.purchaseTypes.PurchaseType;

public class VirtualCurrencyPack extends PurchasableVirtualItem
{
    private final int m_currencyAmount;
    private final String m_currencyItemId;

    public VirtualCurrencyPack(String name, String description, String itemId, int currencyAmount, String currencyItemId, PurchaseType purchaseType)
    {
        super(name, description, itemId, purchaseType);
        m_currencyAmount = currencyAmount;
        m_currencyItemId = currencyItemId;
    }

    public int getCurrencyAmount()
    {
        return m_currencyAmount;
    }

    public String getCurrencyItemId()
    {
        return m_currencyItemId;
    }
}
