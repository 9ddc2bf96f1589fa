/*
 * Schedules local notifications through AlarmManager broadcasts, keeps the ids still pending in
 * shared preferences, and reports taps to native code. scheduleNotification builds the
 * Notification and places it in an alarm broadcast. When Receiver gets that alarm, it either
 * treats it as a tap (if the item is in the foreground) or posts the notification. Tapping a
 * posted notification sends a second broadcast that takes the tap path. Each string id maps to a
 * notification id through hashCode. Request codes shift that id left by one and use the low bit to
 * tell alarm from tap, which lets cancel rebuild the same PendingIntent.
 */
package net.brineza.plugins.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.brineza.helper.VPlayActivity;
import net.brineza.plugins.AbstractPluginItem;
import net.brineza.plugins.Utils;

public class NotificationManagerItem extends AbstractPluginItem {
    /**
     * The package name is placed in front of this suffix to form the broadcast action.
     */
    public static final String BROADCAST_ACTION = ".notification.BROADCAST";

    /**
     * Pending ids are saved as a single string joined with ";".
     */
    private static final String PREF_ALARM_IDS = "alarm_ids";
    private static final String PREF_ALARM_IDS_SEPARATOR = ";";
    private static final String EXTRA_ID = "notification_id";
    private static final String EXTRA_NOTIFICATION = "params";
    private static final String EXTRA_REQUEST_CODE = "request_code";
    /**
     * These values fill the low bit of a PendingIntent request code, and they also go in the
     * EXTRA_REQUEST_CODE extra that Receiver switches on.
     */
    private static final int REQUEST_CODE_ALARM = 0;
    private static final int REQUEST_CODE_NOTIFICATION = 1;
    /**
     * Holds the most recently constructed item; the static Receiver and click handler read its
     * foreground flag and native reference from here.
     */
    private static NotificationManagerItem s_instance;

    private boolean inForeground;

    public NotificationManagerItem(long nativeObject) {
        super(nativeObject);
        s_instance = this;
        inForeground = true;

        // If the activity was started from a tap (its launch intent carries EXTRA_ID), that id is
        // forwarded to native code as soon as the item exists.
        Intent intent = Utils.getVPlayActivity() == null ? null : Utils.getVPlayActivity().getIntent();

        if (intent != null && intent.hasExtra(EXTRA_ID)) {
            log ("has extra = " + intent.hasExtra(EXTRA_ID));
            onNotificationClicked(m_nativeRef, intent.getStringExtra(EXTRA_ID));
        }
    }

    public void scheduleNotification(Params params) {
        VPlayActivity context = Utils.getVPlayActivity();

        AlarmManager alarmManager = getAlarmManager(context);

        // The tap broadcast uses the odd request code, so it stays separate from the alarm
        // broadcast for the same id.
        Intent clickIntent = getBroadcastIntent();
        clickIntent.putExtra(EXTRA_ID, params.id);
        clickIntent.putExtra(EXTRA_REQUEST_CODE, REQUEST_CODE_NOTIFICATION);
        PendingIntent contentIntent =
                getPendingIntent(context, clickIntent, requestCodeNotification(params.id));

        Notification notification = new NotificationCompat.Builder(context)
                .setContentText(params.message)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setSmallIcon(context.getApplicationInfo().icon)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(contentIntent)
                .setNumber(params.number)
                .build();

        // The built Notification travels as a parcelable extra and is posted only when the alarm
        // fires.
        Intent alarmIntent = getBroadcastIntent();
        alarmIntent.putExtra(EXTRA_ID, params.id);
        alarmIntent.putExtra(EXTRA_NOTIFICATION, notification);
        alarmIntent.putExtra(EXTRA_REQUEST_CODE, REQUEST_CODE_ALARM);
        PendingIntent pendingAlarmIntent =
                getPendingIntent(context, alarmIntent, requestCodeAlarm(notificationId(params.id)));

        // timestamp is wall-clock milliseconds; RTC alarms do not wake a sleeping device.
        alarmManager.set(AlarmManager.RTC, params.timestamp, pendingAlarmIntent);

        addAlarmId(context, params.id);
    }

    public void cancelNotification(String id) {
        Context context = Utils.getVPlayActivity();

        // For id "a", hashCode is 97, so the notification id is 97, the alarm request code 194 and
        // the tap request code 195.
        int notificationId = notificationId(id);
        NotificationManager notificationManager = getNotificationManager(context);
        notificationManager.cancel(notificationId);

        int requestCode = requestCodeAlarm(notificationId);

        AlarmManager alarmManager = getAlarmManager(context);
        // PendingIntent matching ignores extras, so a bare broadcast intent with the same action
        // and request code finds the scheduled alarm.
        alarmManager.cancel(getPendingIntent(context, getBroadcastIntent(), requestCode));

        removeAlarmId(context, id);
    }

    public void cancelAllNotifications() {
        Context context = Utils.getVPlayActivity();

        NotificationManager notificationManager = getNotificationManager(Utils.getVPlayActivity());
        notificationManager.cancelAll();

        // Only ids still present in the stored list get their alarms cancelled.
        for (String id : getAlarmIds(context)) {
            AlarmManager alarmManager = getAlarmManager(context);
            int requestCode = requestCodeAlarm(notificationId(id));
            alarmManager.cancel(getPendingIntent(context, getBroadcastIntent(), requestCode));
        }

        setAlarmIds(context, null);
    }

    /**
     * Launches the app with the id as an extra when the VPlayActivity is missing or not visible.
     * If both the activity and an item exist, it also calls native directly, so a tap on an
     * existing but hidden activity does both.
     */
    private static void onNotificationClicked(Context context, Intent intent) {
        String id = intent.getStringExtra(EXTRA_ID);
        if (Utils.getQtActivity() instanceof VPlayActivity) {
            if (Utils.getVPlayActivity() == null || !Utils.getVPlayActivity().isVisible()) {
                context.startActivity(context.getPackageManager().getLaunchIntentForPackage(
                        context.getPackageName()).putExtra(EXTRA_ID, id));
            }

            if (Utils.getVPlayActivity() != null && NotificationManagerItem.s_instance != null)
                onNotificationClicked(NotificationManagerItem.s_instance.m_nativeRef, id);
        } else {
            // When the Qt activity is not a VPlayActivity, the launch intent is the only delivery.
            context.startActivity(context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName()).putExtra(EXTRA_ID, id));
        }
    }

    private static void postNotification(Context context, Intent intent) {
        Notification notification = intent.getParcelableExtra(EXTRA_NOTIFICATION);
        String id = intent.getStringExtra(EXTRA_ID);
        // The alarm has fired, so its id leaves the pending list even when there is no
        // notification to post.
        removeAlarmId(context, id);
        if(notification != null) {
            NotificationManager notificationManager = getNotificationManager(context);
            notificationManager.notify(notificationId(id), notification);
        }
    }

    private static int notificationId(String id) {
        return id.hashCode();
    }

    private static int requestCodeNotification(String id) {
        // Shifting left drops the top bit of the hash, and the low bit 1 marks a tap.
        return (notificationId(id) << 1) | REQUEST_CODE_NOTIFICATION;
    }

    private static int requestCodeAlarm(int notificationId) {
        return (notificationId << 1) | REQUEST_CODE_ALARM;
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private Intent getBroadcastIntent() {
        return new Intent(
                Utils.getVPlayActivity().getApplicationContext().getPackageName() + BROADCAST_ACTION);
    }

    /**
     * FLAG_UPDATE_CURRENT means rescheduling an id reuses its PendingIntent and replaces the
     * extras, including the Notification.
     */
    private PendingIntent getPendingIntent(Context context, Intent intent, int requestCode) {
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void addAlarmId(Context context, String id) {
        Set<String> ids = getAlarmIds(context);
        // A null id is saved as the text "null".
        ids.add(String.valueOf(id));
        setAlarmIds(context, ids);
    }

    private static void removeAlarmId(Context context, String id) {
        Set<String> ids = getAlarmIds(context);
        ids.remove(id);
        setAlarmIds(context, ids);
    }

    private static void setAlarmIds(Context context, Set<String> ids) {
        SharedPreferences sharedPreferences = Utils.getSharedPreferences(context);
        sharedPreferences.edit()
                .putString(PREF_ALARM_IDS, Utils.join(ids, PREF_ALARM_IDS_SEPARATOR))
                .commit();
    }

    private static Set<String> getAlarmIds(Context context) {
        SharedPreferences sharedPreferences = Utils.getSharedPreferences(context);
        String idString = sharedPreferences.getString(PREF_ALARM_IDS, "");
        // An empty or missing string yields an empty mutable set, and anything else is split on
        // ";".
        return idString == null || idString.length() == 0 ? new HashSet<String>() :
                new HashSet<>(Arrays.asList(idString.split(PREF_ALARM_IDS_SEPARATOR)));
    }

    @Override
    public void onPluginResume() {
        inForeground = true;
    }

    @Override
    public void onPluginPause() {
        inForeground = false;
    }

    private static native void onNotificationClicked(long nativeObject, String notificationId);

    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing code reads as REQUEST_CODE_ALARM.
            switch(intent.getIntExtra(EXTRA_REQUEST_CODE, REQUEST_CODE_ALARM)) {
                case REQUEST_CODE_ALARM:
                    // In the foreground, a fired alarm goes straight to the tap path and no system
                    // notification is shown.
                    if(s_instance != null && s_instance.inForeground)
                        NotificationManagerItem.onNotificationClicked(context, intent);
                    else NotificationManagerItem.postNotification(context, intent);
                    break;
                case REQUEST_CODE_NOTIFICATION:
                    NotificationManagerItem.onNotificationClicked(context, intent);
                    break;
            }
        }
    }

    /**
     * timestamp is the RTC trigger time in milliseconds, and number is the count shown on the
     * notification.
     */
    public static class Params {
        public String id;
        public String message;
        public int number = 0;
        public long timestamp = 0;
    }
}
