// Stand-in for the native engine's side of StoreItem's natives: each call is reported to
// NativeSide, and the queries (secret, public key, the store's assets) answer what was set there.
package stubs.engine;

import com.soomla.store.domain.virtualCurrencies.VirtualCurrency;
import com.soomla.store.domain.virtualCurrencies.VirtualCurrencyPack;
import com.soomla.store.domain.virtualGoods.VirtualGood;

import net.brineza.plugins.soomla.StoreItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(StoreItem.class)
public class ShadowStoreItem
{
    @Implementation
    protected static void eventCallback1(long nativeClassRef, String eventName)
    {
        NativeSide.record("eventCallback1", nativeClassRef, eventName);
    }

    @Implementation
    protected static void eventCallback2(long nativeClassRef, String eventName, boolean value)
    {
        NativeSide.record("eventCallback2", nativeClassRef, eventName, value);
    }

    @Implementation
    protected static void eventCallback3(long nativeClassRef, String eventName, String itemId)
    {
        NativeSide.record("eventCallback3", nativeClassRef, eventName, itemId);
    }

    @Implementation
    protected static void eventCallback4(long nativeClassRef, String eventName, String itemId, String value)
    {
        NativeSide.record("eventCallback4", nativeClassRef, eventName, itemId, value);
    }

    @Implementation
    protected static void eventCallback5(long nativeClassRef, String eventName, String itemId, int balance, int amountAdded)
    {
        NativeSide.record("eventCallback5", nativeClassRef, eventName, itemId, balance, amountAdded);
    }

    @Implementation
    protected static String getSecret(long nativeClassRef)
    {
        return NativeSide.query("getSecret", null, nativeClassRef);
    }

    @Implementation
    protected static String getPublicKey(long nativeClassRef)
    {
        return NativeSide.query("getPublicKey", null, nativeClassRef);
    }

    @Implementation
    protected static int getAssetsVersion(long nativeClassRef)
    {
        return NativeSide.query("getAssetsVersion", 0, nativeClassRef);
    }

    @Implementation
    protected static VirtualCurrency[] getAssetsCurrencies(long nativeClassRef)
    {
        return NativeSide.query("getAssetsCurrencies", null, nativeClassRef);
    }

    @Implementation
    protected static VirtualGood[] getAssetsGoods(long nativeClassRef)
    {
        return NativeSide.query("getAssetsGoods", null, nativeClassRef);
    }

    @Implementation
    protected static VirtualCurrencyPack[] getAssetsCurrencyPacks(long nativeClassRef)
    {
        return NativeSide.query("getAssetsCurrencyPacks", null, nativeClassRef);
    }
}
