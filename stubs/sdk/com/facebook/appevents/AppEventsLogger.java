// Stand-in for the Facebook SDK's AppEventsLogger (a sign-in service's analytics, not rebuilt): no
// event is sent.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger
{
    public static void activateApp(Application application)
    {
    }
}
