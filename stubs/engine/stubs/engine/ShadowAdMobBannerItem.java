// Stand-in for the native engine's side of AdMobBannerItem's natives: each call is reported to
// NativeSide, and getBannerSize answers what was set there.
package stubs.engine;

import net.brineza.plugins.admob.AdMobBannerItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdMobBannerItem.class)
public class ShadowAdMobBannerItem
{
    @Implementation
    protected static void adReceived(long nativeRef)
    {
        NativeSide.record("adReceived", nativeRef);
    }

    @Implementation
    protected static void adFailedToReceive(long nativeRef)
    {
        NativeSide.record("adFailedToReceive", nativeRef);
    }

    @Implementation
    protected static void adOpened(long nativeRef)
    {
        NativeSide.record("adOpened", nativeRef);
    }

    @Implementation
    protected static void adClosed(long nativeRef)
    {
        NativeSide.record("adClosed", nativeRef);
    }

    @Implementation
    protected static void adLeftApplication(long nativeRef)
    {
        NativeSide.record("adLeftApplication", nativeRef);
    }

    @Implementation
    protected static int getBannerSize(long nativeRef)
    {
        return NativeSide.query("getBannerSize", 0, nativeRef);
    }

    @Implementation
    protected static void sizeUpdated(long nativeRef, int width, int height)
    {
        NativeSide.record("sizeUpdated", nativeRef, width, height);
    }
}
