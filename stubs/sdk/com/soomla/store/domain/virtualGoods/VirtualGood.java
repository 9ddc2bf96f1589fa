// Replacement for the Soomla store's VirtualGood (Soomla is not served).
package com.soomla.store.domain.virtualGoods;

import com.soomla.store.domain.PurchasableVirtualItem;
import com.soomla.store.purchaseTypes.PurchaseType;

public abstract class VirtualGood extends PurchasableVirtualItem
{
    public VirtualGood(String name, String description, String itemId, PurchaseType purchaseType)
    {
        super(name, description, itemId, purchaseType);
    }
}
