// Stand-in for OneSignal's OSNotificationReceivedResult (a push server, not rebuilt).
package com.onesignal;

public class OSNotificationReceivedResult
{
    public OSNotificationPayload payload;
    public boolean isAppInFocus;
    public boolean restoring;
}
