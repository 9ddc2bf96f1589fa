// Stand-in for the native engine's side of AdMobItem's natives: each query is reported to
// NativeSide and answers what was set there.
package stubs.engine;

import net.brineza.plugins.admob.AdMobItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdMobItem.class)
public class ShadowAdMobItem
{
    @Implementation
    protected static String getAdUnitId(long nativeRef)
    {
        return NativeSide.query("getAdUnitId", null, nativeRef);
    }

    @Implementation
    protected static String[] getTestDeviceIds(long nativeRef)
    {
        return NativeSide.query("getTestDeviceIds", null, nativeRef);
    }

    @Implementation
    protected static boolean isDesignedForFamilies(long nativeRef)
    {
        return NativeSide.query("isDesignedForFamilies", false, nativeRef);
    }

    @Implementation
    protected static boolean isChildDirectedTreatment(long nativeRef)
    {
        return NativeSide.query("isChildDirectedTreatment", false, nativeRef);
    }
}
