// Stand-in for the OneSignal SDK (a push server, not rebuilt): keeps the two handlers given to init,
// the settings and this install's tags; answers this install's user id (made once) and its GCM
// registration id (from Instance ID); answers a posted notification with an id and the recipients
// count when its JSON is valid, else with errors; clears the notifications it displayed. Whether the
// app is in focus follows its activities. Nothing is sent anywhere.
package com.onesignal;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.iid.InstanceID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public class OneSignal
{
    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public enum LOG_LEVEL { NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE }

    public interface NotificationOpenedHandler
    {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler
    {
        void notificationReceived(OSNotification notification);
    }

    public interface GetTagsHandler
    {
        void tagsAvailable(JSONObject tags);
    }

    public interface IdsAvailableHandler
    {
        void idsAvailable(String userId, String registrationId);
    }

    public interface PostNotificationResponseHandler
    {
        void onSuccess(JSONObject response);

        void onFailure(JSONObject response);
    }

    private static Context s_context;
    private static Application s_trackedApplication;
    private static Activity s_focusedActivity;
    private static String s_googleProjectNumber;
    private static String s_appId;
    private static NotificationOpenedHandler s_openedHandler;
    private static NotificationReceivedHandler s_receivedHandler;
    private static OSInFocusDisplayOption s_inFocusDisplaying = OSInFocusDisplayOption.InAppAlert;
    private static LOG_LEVEL s_logLevel = LOG_LEVEL.WARN;
    private static LOG_LEVEL s_visualLogLevel = LOG_LEVEL.NONE;
    private static boolean s_soundEnabled = true;
    private static boolean s_vibrateEnabled = true;
    private static boolean s_subscribed = true;
    private static boolean s_locationPrompted;
    private static final Set<Integer> s_displayed = new HashSet<Integer>();

    public static synchronized void init(Context context, String googleProjectNumber, String oneSignalAppId,
                                         NotificationOpenedHandler openedHandler, NotificationReceivedHandler receivedHandler)
    {
        s_context = context.getApplicationContext();
        s_googleProjectNumber = googleProjectNumber;
        s_appId = oneSignalAppId;
        s_openedHandler = openedHandler;
        s_receivedHandler = receivedHandler;
        s_focusedActivity = context instanceof Activity ? (Activity) context : null;
        if (s_trackedApplication != s_context) {
            s_trackedApplication = (Application) s_context;
            s_trackedApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityResumed(Activity activity) { s_focusedActivity = activity; }
                @Override public void onActivityPaused(Activity activity) { if (s_focusedActivity == activity) s_focusedActivity = null; }
                @Override public void onActivityCreated(Activity activity, Bundle state) {}
                @Override public void onActivityStarted(Activity activity) {}
                @Override public void onActivityStopped(Activity activity) {}
                @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
                @Override public void onActivityDestroyed(Activity activity) {}
            });
        }
    }

    static boolean isAppInFocus()
    {
        return s_focusedActivity != null;
    }

    static OSInFocusDisplayOption inFocusDisplaying()
    {
        return s_inFocusDisplaying;
    }

    public static void setInFocusDisplaying(OSInFocusDisplayOption displayOption)
    {
        s_inFocusDisplaying = displayOption;
    }

    /**
     * Levels are only stored in this stub, so nothing is ever logged, unlike the SDK, which writes
     * to Logcat and shows alert dialogs at these levels.
     */
    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel)
    {
        s_logLevel = logCatLevel;
        s_visualLogLevel = visualLevel;
    }

    /**
     * Only stored here: displayNotification never reads it, while the SDK applies the sound
     * setting to the notifications it shows.
     */
    public static void enableSound(boolean enable)
    {
        s_soundEnabled = enable;
    }

    /**
     * Only stored here: displayNotification never reads it, while the SDK applies the vibration
     * setting to the notifications it shows.
     */
    public static void enableVibrate(boolean enable)
    {
        s_vibrateEnabled = enable;
    }

    /**
     * Only stored in this stub, so incoming notifications are still displayed; the SDK instead
     * opts the device in or out of push with its server.
     */
    public static void setSubscription(boolean enable)
    {
        s_subscribed = enable;
    }

    /**
     * Only a flag in this stub, while the SDK asks the user for location permission.
     */
    public static void promptLocation()
    {
        s_locationPrompted = true;
    }

    private static SharedPreferences preferences()
    {
        return s_context.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
    }

    private static synchronized JSONObject tags()
    {
        try {
            return new JSONObject(preferences().getString("tags", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static synchronized void saveTags(JSONObject tags)
    {
        preferences().edit().putString("tags", tags.toString()).commit();
    }

    public static void sendTag(String key, String value)
    {
        try {
            sendTags(new JSONObject().put(key, value));
        } catch (JSONException e) {
            // a null key sends nothing
        }
    }

    public static void sendTags(String jsonString)
    {
        try {
            sendTags(new JSONObject(jsonString));
        } catch (JSONException e) {
            // tags that are not a JSON object are not sent
        }
    }

    // tag values are kept as strings, as OneSignal keeps them
    public static synchronized void sendTags(JSONObject keyValues)
    {
        JSONObject tags = tags();
        try {
            for (Iterator<String> keys = keyValues.keys(); keys.hasNext(); ) {
                String key = keys.next();
                tags.put(key, keyValues.getString(key));
            }
        } catch (JSONException e) {
            // every key read here exists
        }
        saveTags(tags);
    }

    // like the SDK, hands null when this install has no tags
    public static void getTags(GetTagsHandler handler)
    {
        JSONObject tags = tags();
        handler.tagsAvailable(tags.length() == 0 ? null : tags);
    }

    public static synchronized void deleteTag(String key)
    {
        JSONObject tags = tags();
        tags.remove(key);
        saveTags(tags);
    }

    public static synchronized void deleteTags(String jsonArrayString)
    {
        try {
            JSONArray keys = new JSONArray(jsonArrayString);
            JSONObject tags = tags();
            for (int i = 0; i < keys.length(); i++)
                tags.remove(keys.getString(i));
            saveTags(tags);
        } catch (JSONException e) {
            // keys that are not a JSON array delete nothing
        }
    }

    public static void idsAvailable(IdsAvailableHandler handler)
    {
        String userId;
        synchronized (OneSignal.class) {
            userId = preferences().getString("user_id", null);
            if (userId == null) {
                userId = UUID.randomUUID().toString();
                preferences().edit().putString("user_id", userId).commit();
            }
        }
        String registrationId = null;
        try {
            registrationId = InstanceID.getInstance(s_context).getToken(s_googleProjectNumber, "GCM", null);
        } catch (Exception e) {
            // without a registration id this install can't get notifications
        }
        handler.idsAvailable(userId, registrationId);
    }

    public static void postNotification(String json, PostNotificationResponseHandler handler)
    {
        try {
            JSONObject notification = new JSONObject(json);
            if (!notification.has("contents"))
                throw new JSONException("Notification contents must be specified");
            JSONArray recipients = notification.optJSONArray("include_player_ids");
            if (recipients == null || recipients.length() == 0)
                throw new JSONException("include_player_ids must name at least one player");
            handler.onSuccess(new JSONObject().put("id", UUID.randomUUID().toString()).put("recipients", recipients.length()));
        } catch (JSONException e) {
            try {
                handler.onFailure(new JSONObject().put("errors", new JSONArray().put(e.getMessage())));
            } catch (JSONException plain) {
                // a plain message always fits
            }
        }
    }

    /**
     * Cancels only the ids passed to displayed since this process started, because the set is kept
     * in memory; the SDK records its notifications in a database and so also clears older ones.
     */
    public static synchronized void clearOneSignalNotifications()
    {
        NotificationManager notifications = (NotificationManager) s_context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int id : s_displayed)
            notifications.cancel(id);
        s_displayed.clear();
    }

    static synchronized void displayed(int androidNotificationId)
    {
        s_displayed.add(androidNotificationId);
    }

    static void notificationReceived(OSNotification notification)
    {
        if (s_receivedHandler != null)
            s_receivedHandler.notificationReceived(notification);
    }

    static void notificationOpened(Context context, OSNotification notification)
    {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = notification;
        if (s_openedHandler != null)
            s_openedHandler.notificationOpened(result);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null && !isAppInFocus())
            context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
