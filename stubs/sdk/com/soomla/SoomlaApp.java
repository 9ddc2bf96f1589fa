// Replacement for Soomla's SoomlaApp (Soomla is not served): the context the store keeps its data in.
package com.soomla;

import android.content.Context;

public class SoomlaApp
{
    private static Context s_context;

    public static void setExternalContext(Context context)
    {
        s_context = context;
    }

    public static Context getAppContext()
    {
        return s_context;
    }
}
