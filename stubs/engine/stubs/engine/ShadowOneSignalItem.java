// Stand-in for the native engine's side of OneSignalItem's natives: each call is reported to NativeSide.
package stubs.engine;

import net.brineza.plugins.onesignal.OneSignalItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(OneSignalItem.class)
public class ShadowOneSignalItem
{
    @Implementation
    protected static void pushNotificationReceived(long nativeClassRef, String message, String data, boolean isActive)
    {
        NativeSide.record("pushNotificationReceived", nativeClassRef, message, data, isActive);
    }

    @Implementation
    protected static void postNotificationSent(long nativeClassRef, boolean success, String response)
    {
        NativeSide.record("postNotificationSent", nativeClassRef, success, response);
    }

    @Implementation
    protected static void tagsReceived(long nativeClassRef, String tags)
    {
        NativeSide.record("tagsReceived", nativeClassRef, tags);
    }

    @Implementation
    protected static void idsAvailable(long nativeClassRef, String userId, String registrationId)
    {
        NativeSide.record("idsAvailable", nativeClassRef, userId, registrationId);
    }
}
