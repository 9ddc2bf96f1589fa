/*
 * Receives push messages and routes each one three ways: to a download service, to native code
 * while the app is on screen, or into a system notification that reopens the app.
 * onMessageReceived makes the choice from the message plus default shared preferences stored under
 * GcmItem keys. A message whose content-available is "1", with downloads enabled, a positive stack
 * size and a non-empty link, starts GcmDownloadService and gets no notification. Any other message
 * is flattened by bundleToJson, and the JSON goes to handleNotificationInternal or onto the launch
 * intent. getLocalizedString turns a title_loc_key into resource text.
 */
package net.brineza.plugins.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.Set;

import net.brineza.helper.VPlayActivity;
import net.brineza.helper.VPlayApplication;
import net.brineza.plugins.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VPGcmListenerService extends GcmListenerService {
    private static final String TAG = VPGcmListenerService.class.getSimpleName();

    /**
     * Native callback that takes the native object reference stored in preferences, plus the JSON
     * produced by bundleToJson.
     */
    private static native void handleNotification(long nativeObject, String message);

    public static void handleNotificationInternal(String message, long nativeObject) {
        Utils.log("GcmItem", "Handle notification in foreground");

        // Setting the activity's intent to null means later getIntent() calls return null instead
        // of an earlier launch intent and its extras.
        Utils.getQtActivity().setIntent(null);

        // A reference of 0 (the preference default) means no native object was stored, so the
        // message is dropped.
        if (nativeObject != 0) handleNotification(nativeObject, message);
    }

    /**
     * Top-level keys are copied after the nested "notification" keys, so a top-level key with the
     * same name overwrites the nested value. Example: {notification:{title:"Hi", body:"Yo",
     * e:"1"}, score:"5", collapse_key:"x"} becomes
     * {"score":"5","alert":{"title":"Hi","body":"Yo"}}.
     */
    public static String bundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        JSONObject alert = new JSONObject();

        Bundle notification = bundle.getBundle("notification");

        if (notification != null) {
            Set<String> keys = notification.keySet();
            for (String key : keys) {
                if (key.equals("e")) continue;

                try {
                    // Only title and body go into the alert object; other nested keys go to the
                    // top level.
                    if (key.equals("body") || key.equals("title")) {
                        alert.put(key, notification.getString(key));
                    } else {
                        json.put(key, notification.getString(key));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "GCM: Plugin Error");
                    Log.e(TAG, e.toString());
                }
            }
        }

        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            // Transport keys (collapse_key, google*) and the already-processed nested bundle are
            // left out.
            if (key.equals("collapse_key") ) continue;
            if (key.startsWith("google")) continue;
            if (key.equals("notification") ) continue;

            try {
                json.put(key, bundle.getString(key));
            } catch (JSONException e) {
                Log.e(TAG, "GCM: Plugin Error");
                Log.e(TAG, e.toString());
            }
        }
        try {
            // "alert" is always added, as {} when the message has no nested title or body.
            json.put("alert", alert);
        } catch (JSONException e) {
            Log.e(TAG, "GCM: Plugin Error");
            Log.e(TAG, e.toString());
        }

        Utils.log(TAG, "Parsed GCM Message to JSON");
        Utils.log(TAG, json.toString());

        return json.toString();
    }

    /**
     * Looks up a string resource whose name is the given input in the app's own package. The input
     * comes back unchanged when there is no context or getIdentifier returns 0 (no such resource).
     */
    public static String getLocalizedString(String input) {
        Context context = VPlayApplication.getContext();

        if(context == null) {
            Log.e(TAG, "GCM: Application context not set, can't get localized string.");
            return input;
        } else {
            String packageName = context.getPackageName();
            int rID = context.getResources()
                    .getIdentifier(input, "string", packageName);
            if( rID != 0) {
                input = context.getString(rID);
            }
        }
        return input;
    }

    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        // Both branches are empty, so topic and direct messages are handled identically.
        if (from.startsWith("/topics/")) {
            // message received from some topic.
        } else {
            // normal downstream message.
        }

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        boolean isDownload = false;
        // Defaults to true, so messages go to native code whenever the app is visible, unless the
        // preference was stored as false.
        boolean handleInForeground = sharedPrefs.getBoolean(GcmItem.PREF_HANDLE_IN_APP, true);

        if (bundle.containsKey("content-available")) {
            String contentAv = bundle.getString("content-available");
            // A present but null content-available is treated as "0", which rules out the download
            // path.
            if (contentAv == null) contentAv = "0";

            Utils.log(TAG, contentAv);

            // Every condition must hold: value "1", downloads enabled, stack size above 0, and a
            // link that is non-null and non-empty.
            isDownload = bundle.containsKey("content-available")
                    && contentAv.equals("1")
                    && sharedPrefs.getBoolean(GcmItem.PREF_GCM_DL_ENABLED, false)
                    && sharedPrefs.getInt(GcmItem.PREF_GCM_DL_STACK_SIZE, 0) > 0
                    && sharedPrefs.getString(GcmItem.PREF_GCM_DOWNLOAD_LINK, null) != null
                    && sharedPrefs.getString(GcmItem.PREF_GCM_DOWNLOAD_LINK, "").length() > 0;
        }

        if(isDownload) {
            // Check if the the downloadable notification queue does exist and is larger than 0 entries.
            // If this is the case, we start the download service, otherwise we skip it.

            Intent intent = new Intent(VPGcmListenerService.this, GcmDownloadService.class);

            // params is expected as a JSON array string and passed on as a String[] extra. On a
            // parse error the service still starts, just without params.
            if (bundle.containsKey("params")) {
                String params = bundle.getString("params");
                try {
                    JSONArray paramsJSON = new JSONArray(params);
                    String[] paramArr = new String[paramsJSON.length()];
                    for (int i = 0; i < paramArr.length; i++) {
                        paramArr[i] = paramsJSON.getString(i);
                    }
                    intent.putExtra("params", paramArr);
                } catch (JSONException e) {
                    Log.e(TAG, "Json Exception");
                    Log.e(TAG, e.toString());
                }
            }
            startService(intent);

        }

        Utils.log("GcmItem", "handle in app: " + handleInForeground);
        Utils.log("GcmItem", "isDownload: " + isDownload);

        Utils.log("GcmItem", bundle.toString());

        // A download message never produces a notification or a native call here.
        if (!isDownload) {
            String title;

            String keyTitleLocKey = "gcm.notification.title_loc_key";
            // The localized title_loc_key becomes the title, falling back to
            // gcm.notification.title.
            String locKey = bundle.getString(keyTitleLocKey);

            if (locKey != null) {
                title = getLocalizedString(locKey);
                Log.d(TAG,  "Loc key is: " + locKey + ", localized is: " + title);
            } else {
                title = bundle.getString("gcm.notification.title");
            }

            VPlayActivity act = Utils.getVPlayActivity();

            // The native path needs three things: the preference allows it, the activity exists,
            // and it is visible. Failing any of them posts a system notification instead.
            if (handleInForeground && act != null && act.isVisible()) {
                long nativeObject = sharedPrefs.getLong(GcmItem.PREF_NATIVE_REF, 0);

                handleNotificationInternal(bundleToJson(bundle), nativeObject);

            } else {
                // The JSON rides on the launch intent under GcmItem.EXTRA_ID, so tapping the
                // notification opens the app with the payload. FLAG_CANCEL_CURRENT with request
                // code 0 replaces any earlier pending intent, so the newest payload is the one
                // delivered.
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                intent.putExtra(GcmItem.EXTRA_ID, bundleToJson(bundle));
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                // Uses the drawable "ic_stat_gcm_default" if the app ships one, otherwise the
                // application icon.
                int notificationIcon = getResources().getIdentifier("ic_stat_gcm_default", "drawable", getPackageName());

                if (notificationIcon == 0) {
                    notificationIcon = getApplicationInfo().icon;
                }

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setContentText(bundle.getString("gcm.notification.body"))
                        .setContentTitle(title)
                        .setSmallIcon(notificationIcon)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // With a fixed id of 0, each new notification replaces the previous one instead of
                // stacking.
                int notificationMessageID = 0;

                notificationManager.notify(notificationMessageID, notificationBuilder.build());

                Utils.log("GcmItem", "Add notification to notification center");

            }
        }
    }
}
