package net.brineza.plugins.admob;

import net.brineza.plugins.AbstractPluginItem;

/**
 * Base of the AdMob items: the ad settings that the native item holds
 */
public abstract class AdMobItem extends AbstractPluginItem
{
    public AdMobItem(long p_NativeRef)
    {
        super(p_NativeRef);
    }

    public static native String getAdUnitId(long nativeRef);

    public static native String[] getTestDeviceIds(long nativeRef);

    public static native boolean isDesignedForFamilies(long nativeRef);

    public static native boolean isChildDirectedTreatment(long nativeRef);
}
