// Stand-in for OneSignal's OSNotificationOpenResult (a push server, not rebuilt).
package com.onesignal;

public class OSNotificationOpenResult
{
    public OSNotification notification;
}
