// Stand-in for the native engine's side of NotificationManagerItem's natives: each call is reported
// to NativeSide.
package stubs.engine;

import net.brineza.plugins.notification.NotificationManagerItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NotificationManagerItem.class)
public class ShadowNotificationManagerItem
{
    @Implementation
    protected static void onNotificationClicked(long nativeObject, String notificationId)
    {
        NativeSide.record("onNotificationClicked", nativeObject, notificationId);
    }
}
