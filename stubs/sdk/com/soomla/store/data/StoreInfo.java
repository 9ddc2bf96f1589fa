// Replacement for the Soomla store's StoreInfo (Soomla is not served): the store's assets, read
// from the app's IStoreAssets, found by item id.
package com.soomla.store.data;

import com.soomla.store.IStoreAssets;
import com.soomla.store.domain.PurchasableVirtualItem;
import com.soomla.store.domain.VirtualCategory;
import com.soomla.store.domain.VirtualItem;
import com.soomla.store.exceptions.VirtualItemNotFoundException;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the store's items in memory only, keyed by item id. Unlike Soomla, setStoreAssets here
 * saves nothing to storage, and getPurchasableItem looks items up by item id rather than by market
 * product id.
 */
public class StoreInfo
{
    private static int s_version;
    private static final Map<String, VirtualItem> s_items = new LinkedHashMap<String, VirtualItem>();
    private static List<VirtualCategory> s_categories;

    public static synchronized void setStoreAssets(IStoreAssets assets)
    {
        s_version = assets.getVersion();
        s_items.clear();
        for (VirtualItem[] items : new VirtualItem[][] {assets.getCurrencies(), assets.getGoods(), assets.getCurrencyPacks()})
            for (VirtualItem item : items)
                s_items.put(item.getItemId(), item);
        s_categories = Arrays.asList(assets.getCategories());
    }

    public static synchronized VirtualItem getVirtualItem(String itemId) throws VirtualItemNotFoundException
    {
        VirtualItem item = s_items.get(itemId);
        if (item == null)
            throw new VirtualItemNotFoundException("itemId", itemId);
        return item;
    }

    public static PurchasableVirtualItem getPurchasableItem(String itemId) throws VirtualItemNotFoundException
    {
        VirtualItem item = getVirtualItem(itemId);
        if (!(item instanceof PurchasableVirtualItem))
            throw new VirtualItemNotFoundException("itemId", itemId);
        return (PurchasableVirtualItem) item;
    }
}
