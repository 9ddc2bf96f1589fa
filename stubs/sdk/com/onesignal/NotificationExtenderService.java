// Stand-in for OneSignal's NotificationExtenderService (a push server, not rebuilt). A notification
// arrives as OneSignal delivers it, by starting the app's extender service with the payload as
// extras ("alert", "title" and "custom", a JSON object with the id "i" and the additional data "a").
// The service builds the received result and asks onNotificationProcessing; the notification is
// displayed with the overrides given to displayNotification, or unchanged when processing returned
// false, unless the app is in focus with a display option other than Notification; then the received
// handler is told. Tapping the notification starts this service with ACTION_OPEN, which tells the
// opened handler and brings the app up.
package com.onesignal;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends Service
{
    public static final String ACTION_OPEN = "com.onesignal.OPEN";

    private OSNotificationReceivedResult m_current;
    private Integer m_displayedId;

    public static class OverrideSettings
    {
        public NotificationCompat.Extender extender;
        public Integer androidNotificationId;
    }

    public static class OSNotificationDisplayedResult
    {
        public int androidNotificationId;
    }

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null) {
            OSNotification notification = new OSNotification();
            notification.payload = payload(intent);
            notification.isAppInFocus = OneSignal.isAppInFocus();
            if (ACTION_OPEN.equals(intent.getAction())) {
                notification.androidNotificationId = intent.getIntExtra("androidNotificationId", 0);
                OneSignal.notificationOpened(this, notification);
            } else {
                received(notification);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void received(OSNotification notification)
    {
        m_current = new OSNotificationReceivedResult();
        m_current.payload = notification.payload;
        m_current.isAppInFocus = notification.isAppInFocus;
        m_displayedId = null;
        if (!onNotificationProcessing(m_current) && m_displayedId == null)
            displayNotification(null);
        notification.androidNotificationId = m_displayedId == null ? 0 : m_displayedId;
        OneSignal.notificationReceived(notification);
    }

    protected OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings)
    {
        OSNotificationPayload payload = m_current.payload;
        int id = overrideSettings != null && overrideSettings.androidNotificationId != null
                ? overrideSettings.androidNotificationId : String.valueOf(payload.notificationID).hashCode();
        m_displayedId = id;
        OSNotificationDisplayedResult result = new OSNotificationDisplayedResult();
        result.androidNotificationId = id;
        if (m_current.isAppInFocus && OneSignal.inFocusDisplaying() != OneSignal.OSInFocusDisplayOption.Notification)
            return result;

        Intent open = new Intent(this, getClass()).setAction(ACTION_OPEN).putExtra("androidNotificationId", id)
                .putExtra("alert", payload.body).putExtra("title", payload.title).putExtra("custom", custom(payload).toString());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle(payload.title != null ? payload.title : getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(payload.body)
                .setSmallIcon(getApplicationInfo().icon)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getService(this, id, open, PendingIntent.FLAG_UPDATE_CURRENT));
        if (overrideSettings != null && overrideSettings.extender != null)
            builder = overrideSettings.extender.extend(builder);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
        OneSignal.displayed(id);
        return result;
    }

    private static OSNotificationPayload payload(Intent intent)
    {
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.body = intent.getStringExtra("alert");
        payload.title = intent.getStringExtra("title");
        try {
            JSONObject custom = new JSONObject(intent.hasExtra("custom") ? intent.getStringExtra("custom") : "{}");
            payload.notificationID = custom.optString("i", null);
            payload.additionalData = custom.optJSONObject("a");
        } catch (JSONException e) {
            // a payload without valid custom data has no id and no additional data
        }
        return payload;
    }

    private static JSONObject custom(OSNotificationPayload payload)
    {
        JSONObject custom = new JSONObject();
        try {
            custom.put("i", payload.notificationID).put("a", payload.additionalData);
        } catch (JSONException e) {
            // plain values always fit
        }
        return custom;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
