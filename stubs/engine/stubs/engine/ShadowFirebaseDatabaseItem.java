// Stand-in for the native engine's side of FirebaseDatabaseItem's natives: each call is reported to NativeSide.
package stubs.engine;

import net.brineza.plugins.firebase.FirebaseDatabaseItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FirebaseDatabaseItem.class)
public class ShadowFirebaseDatabaseItem
{
    @Implementation
    protected static void readCompleted(long nativeRef, boolean success, String key, Object value, boolean isRealTime, boolean isPublic, long dataDelegate)
    {
        NativeSide.record("readCompleted", nativeRef, success, key, value, isRealTime, isPublic, dataDelegate);
    }

    @Implementation
    protected static void writeCompleted(long nativeRef, boolean success, String message, long callbackPtr)
    {
        NativeSide.record("writeCompleted", nativeRef, success, message, callbackPtr);
    }
}
