// Stand-in for OneSignal's OSNotification (a push server, not rebuilt).
package com.onesignal;

public class OSNotification
{
    public OSNotificationPayload payload;
    public boolean isAppInFocus;
    public int androidNotificationId;
}
