// Stand-in for the native engine's side of ChartboostItem's natives: each call is reported to
// NativeSide, and the should-questions answer what was set there for nativeBoolCallback.
package stubs.engine;

import net.brineza.plugins.chartboost.ChartboostItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ChartboostItem.class)
public class ShadowChartboostItem
{
    @Implementation
    protected static void nativeCallback(long nativeRef, String name, String location)
    {
        NativeSide.record("nativeCallback", nativeRef, name, location);
    }

    @Implementation
    protected static void nativeIntCallback(long nativeRef, String name, String location, int value)
    {
        NativeSide.record("nativeIntCallback", nativeRef, name, location, value);
    }

    @Implementation
    protected static void nativeErrorCallback(long nativeRef, String name, String location, String error)
    {
        NativeSide.record("nativeErrorCallback", nativeRef, name, location, error);
    }

    @Implementation
    protected static boolean nativeBoolCallback(long nativeRef, String name, String location)
    {
        return NativeSide.query("nativeBoolCallback", false, nativeRef, name, location);
    }
}
