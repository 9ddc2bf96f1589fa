package net.brineza.plugins.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import net.brineza.plugins.Utils;

/**
 * Gets the GCM token for the sender id that GcmItem stored and hands it to the native side, then
 * tells GcmItem through a local broadcast
 */
public class RegistrationIntentService extends IntentService
{
    private static final String TAG = RegistrationIntentService.class.getSimpleName();

    public RegistrationIntentService()
    {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean sent = false;
        try {
            String token = InstanceID.getInstance(this).getToken(sharedPreferences.getString(GcmItem.PREF_SENDER_ID, null), "GCM", null);
            Utils.log(TAG, "GCM: Registration Token: " + token);
            // 0 means no native counterpart was stored, so the token can't be handed on.
            long nativeRef = sharedPreferences.getLong(GcmItem.PREF_NATIVE_REF, 0);
            if (nativeRef != 0) {
                handleToken(nativeRef, token);
                sent = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "GCM: Failed to complete token refresh", e);
        }
        sharedPreferences.edit().putBoolean(GcmItem.PREF_SENT_TOKEN_TO_SERVER, sent).commit();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(GcmItem.PREF_REGISTRATION_COMPLETE));
    }

    private static native void handleToken(long nativeObject, String token);
}
