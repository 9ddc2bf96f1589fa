// Replacement for the Soomla store's PurchasableVirtualItem (Soomla is not served): an item bought
// the way its purchase type says.
package com.soomla.store.domain;

import com.soomla.store.purchaseTypes.PurchaseType;

public abstract class PurchasableVirtualItem extends VirtualItem
{
    private final PurchaseType m_purchaseType;

    public PurchasableVirtualItem(String name, String description, String itemId, PurchaseType purchaseType)
    {
        super(name, description, itemId);
        m_purchaseType = purchaseType;
        purchaseType.setAssociatedItem(this);
    }

    public PurchaseType getPurchaseType()
    {
        return m_purchaseType;
    }
}
