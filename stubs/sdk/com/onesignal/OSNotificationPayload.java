// Stand-in for OneSignal's OSNotificationPayload (a push server, not rebuilt): what a notification
// carries.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload
{
    public String notificationID;
    public String title;
    public String body;
    public JSONObject additionalData;
}
