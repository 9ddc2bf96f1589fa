/*
 * Creates and looks up FirebaseApp instances by a config id, so other plugin items can resolve
 * their Firebase services from the same app. initialize builds an app from explicit options only
 * when a lookup by that id fails. getFirebaseApp maps a null or empty id to the default app, as
 * initialize does when it names the new app.
 */
package net.brineza.plugins.firebase;

import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import net.brineza.plugins.AbstractPluginItem;
import net.brineza.plugins.Utils;

public class FirebaseConfigItem extends AbstractPluginItem
{
    private static String LOG_TAG = FirebaseConfigItem.class.getSimpleName();

    public FirebaseConfigItem(long native_id) {
        super(native_id);
    }

    public static void initialize(
            String apiKey,
            String appId,
            String databaseUrl,
            String gcmSenderId,
            String projectId,
            String storageBucket,
            String uniqueAppName)
    {
        Utils.log(LOG_TAG, "initialize firebase config with unique id: " + uniqueAppName);

        FirebaseApp existingApp = null;
        try {
            // FirebaseApp.getInstance throws IllegalStateException when no app has that name;
            // swallowing it leaves existingApp null so that creation follows.
            existingApp = getFirebaseApp(uniqueAppName);
        }
        catch (IllegalStateException ignored) {
        }

        if (existingApp == null) {
            // a null or empty name makes the default app, which getFirebaseApp looks up for it
            FirebaseApp.initializeApp(net.brineza.helper.Utils.getQtActivity(), new FirebaseOptions.Builder()
                    .setApiKey(apiKey)
                    .setApplicationId(appId)
                    .setDatabaseUrl(databaseUrl)
                    .setGcmSenderId(gcmSenderId)
                    .setProjectId(projectId)
                    .setStorageBucket(storageBucket)
                    .build(), uniqueAppName != null && !uniqueAppName.isEmpty() ? uniqueAppName : FirebaseApp.DEFAULT_APP_NAME);
        } else {
            // A repeat call with the same id keeps the first options, and the new values are
            // ignored.
            Log.d("FirebaseConfig", "Already initialized with unique id " + uniqueAppName + ".");
        }
    }

    /**
     * When no matching app exists, this propagates IllegalStateException from
     * FirebaseApp.getInstance; the auth and database items catch it in their constructors.
     */
    public static FirebaseApp getFirebaseApp(String uniqueAppName) {
        Utils.log(LOG_TAG, "get firebase config with unique id: " + uniqueAppName);
        FirebaseApp app;
        if(uniqueAppName != null && !uniqueAppName.isEmpty()) {
            app = FirebaseApp.getInstance(uniqueAppName);
        } else {
            app = FirebaseApp.getInstance();
        }
        if(app == null) {
            Log.w("Firebase Plugin", "Firebase app not found - plugin not usable. Please provide google-services.json or FirebaseConfig item.");
        }
        return app;
    }


}
