// Replacement for the Soomla store's PurchaseWithVirtualItem (Soomla is not served): bought with an
// amount of another item, usually a currency.
package com.soomla.store.purchaseTypes;

import com.soomla.BusProvider;
import com.soomla.store.StoreInventory;
import com.soomla.store.events.ItemPurchaseStartedEvent;
import com.soomla.store.events.ItemPurchasedEvent;
import com.soomla.store.exceptions.InsufficientFundsException;
import com.soomla.store.exceptions.VirtualItemNotFoundException;

public class PurchaseWithVirtualItem extends PurchaseType
{
    private final String m_targetItemId;
    private final int m_amount;

    public PurchaseWithVirtualItem(String targetItemId, int amount)
    {
        m_targetItemId = targetItemId;
        m_amount = amount;
    }

    @Override
    public void buy(String payload) throws InsufficientFundsException, VirtualItemNotFoundException
    {
        String itemId = getAssociatedItem().getItemId();
        BusProvider.getInstance().post(new ItemPurchaseStartedEvent(itemId));
        if (StoreInventory.getVirtualItemBalance(m_targetItemId) < m_amount)
            throw new InsufficientFundsException(m_targetItemId);
        StoreInventory.takeVirtualItem(m_targetItemId, m_amount);
        StoreInventory.giveVirtualItem(itemId, 1);
        // The payload given to buy is ignored in this stub, unlike the Soomla store, which carries
        // it in its ItemPurchasedEvent.
        BusProvider.getInstance().post(new ItemPurchasedEvent(itemId));
    }
}
