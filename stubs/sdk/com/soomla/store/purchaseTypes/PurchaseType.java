// Replacement for the Soomla store's PurchaseType (Soomla is not served): how an item is bought.
package com.soomla.store.purchaseTypes;

import com.soomla.store.domain.PurchasableVirtualItem;
import com.soomla.store.exceptions.InsufficientFundsException;
import com.soomla.store.exceptions.VirtualItemNotFoundException;

public abstract class PurchaseType
{
    private PurchasableVirtualItem m_associatedItem;

    public void setAssociatedItem(PurchasableVirtualItem associatedItem)
    {
        m_associatedItem = associatedItem;
    }

    public PurchasableVirtualItem getAssociatedItem()
    {
        return m_associatedItem;
    }

    public abstract void buy(String payload) throws InsufficientFundsException, VirtualItemNotFoundException;
}
