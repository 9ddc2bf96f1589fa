// Stand-in for Firebase's FirebaseApp (firebase-* are not served): named apps made by
// initializeApp and found by getInstance; an unknown name, and the default app when none was made,
// throw IllegalStateException.
package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FirebaseApp
{
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private static final Map<String, FirebaseApp> s_apps = new HashMap<String, FirebaseApp>();

    private final Context m_context;
    private final FirebaseOptions m_options;

    private FirebaseApp(Context context, FirebaseOptions options)
    {
        m_context = context.getApplicationContext();
        m_options = options;
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options, String name)
    {
        if (s_apps.containsKey(name))
            throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
        FirebaseApp app = new FirebaseApp(context, options);
        s_apps.put(name, app);
        return app;
    }

    /**
     * The default app exists here only when initializeApp was called with DEFAULT_APP_NAME;
     * Firebase usually makes it at startup from the app's google-services settings.
     */
    public static synchronized FirebaseApp getInstance()
    {
        FirebaseApp app = s_apps.get(DEFAULT_APP_NAME);
        if (app == null)
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        return app;
    }

    public static synchronized FirebaseApp getInstance(String name)
    {
        FirebaseApp app = s_apps.get(name);
        if (app == null)
            throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
        return app;
    }

    public Context getApplicationContext()
    {
        return m_context;
    }

    public FirebaseOptions getOptions()
    {
        return m_options;
    }
}
