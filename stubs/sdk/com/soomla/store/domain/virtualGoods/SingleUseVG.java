// Replacement for the Soomla store's SingleUseVG (Soomla is not served): a good bought and used up
// one at a time, the kind of good the engine hands over.
package com.soomla.store.domain.virtualGoods;

import com.soomla.store.purchaseTypes.PurchaseType;

public class SingleUseVG extends VirtualGood
{
    public SingleUseVG(String name, String description, String itemId, PurchaseType purchaseType)
    {
        super(name, description, itemId, purchaseType);
    }
}
