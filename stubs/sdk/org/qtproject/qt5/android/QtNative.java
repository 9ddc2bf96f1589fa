// Stand-in for Qt for Android's QtNative (not served): only what the project calls, the activity
// that Qt runs in.
package org.qtproject.qt5.android;

import android.app.Activity;

public class QtNative
{
    private static Activity s_activity;

    public static Activity activity()
    {
        return s_activity;
    }

    public static void setActivity(Activity activity)
    {
        s_activity = activity;
    }
}
