package net.brineza.helper;

import android.app.Application;
import android.content.Context;

/**
 * The app's application: gives its context to code that runs without an activity
 */
public class VPlayApplication extends Application
{
    private static Context s_context;

    @Override
    public void onCreate()
    {
        super.onCreate();
        s_context = getApplicationContext();
    }

    public static Context getContext()
    {
        return s_context;
    }
}
