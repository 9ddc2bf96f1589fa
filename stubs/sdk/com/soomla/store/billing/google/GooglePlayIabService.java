// Stand-in for the Soomla store's Google Play billing service (billing is not rebuilt): it answers
// unpaid, so a market purchase is always cancelled, a turn of the main thread after it started.
package com.soomla.store.billing.google;

import android.os.Handler;
import android.os.Looper;

import com.soomla.BusProvider;
import com.soomla.store.domain.PurchasableVirtualItem;
import com.soomla.store.events.MarketPurchaseCancelledEvent;

public class GooglePlayIabService
{
    private static final GooglePlayIabService s_instance = new GooglePlayIabService();

    private String m_publicKey;

    public static GooglePlayIabService getInstance()
    {
        return s_instance;
    }

    public void setPublicKey(String publicKey)
    {
        m_publicKey = publicKey;
    }

    public void launchPurchaseFlow(final PurchasableVirtualItem item)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(new MarketPurchaseCancelledEvent(item));
            }
        });
    }
}
