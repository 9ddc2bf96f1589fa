// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): keeps the app id; initialization
// calls back at once.
package com.facebook;

import android.content.Context;

public final class FacebookSdk
{
    private static String s_applicationId;

    public interface InitializeCallback
    {
        void onInitialized();
    }

    public static void setApplicationId(String applicationId)
    {
        s_applicationId = applicationId;
    }

    public static void sdkInitialize(Context context, InitializeCallback callback)
    {
        if (callback != null)
            callback.onInitialized();
    }
}
