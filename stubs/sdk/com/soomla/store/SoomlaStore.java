// Replacement for the Soomla store's SoomlaStore (Soomla is not served): reads the app's assets
// into StoreInfo, and restores transactions, of which an unpaid store has none.
package com.soomla.store;

import com.soomla.BusProvider;
import com.soomla.store.data.StoreInfo;
import com.soomla.store.events.RestoreTransactionsFinishedEvent;
import com.soomla.store.events.RestoreTransactionsStartedEvent;
import com.soomla.store.events.SoomlaStoreInitializedEvent;

public class SoomlaStore
{
    private static final SoomlaStore s_instance = new SoomlaStore();

    public static SoomlaStore getInstance()
    {
        return s_instance;
    }

    public boolean initialize(IStoreAssets storeAssets)
    {
        StoreInfo.setStoreAssets(storeAssets);
        BusProvider.getInstance().post(new SoomlaStoreInitializedEvent());
        return true;
    }

    public void restoreTransactions()
    {
        BusProvider.getInstance().post(new RestoreTransactionsStartedEvent());
        BusProvider.getInstance().post(new RestoreTransactionsFinishedEvent(true));
    }
}
