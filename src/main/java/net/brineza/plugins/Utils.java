package net.brineza.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Collection;

import net.brineza.helper.VPlayActivity;

/**
 * Helpers shared by the plugin items
 */
public class Utils
{
    public static Activity getQtActivity()
    {
        return net.brineza.helper.Utils.getQtActivity();
    }

    // the Qt activity when it is the app's own activity, else null
    public static VPlayActivity getVPlayActivity()
    {
        Activity activity = getQtActivity();
        return activity instanceof VPlayActivity ? (VPlayActivity) activity : null;
    }

    public static void log(String tag, String message)
    {
        Log.d(tag, message);
    }

    public static void loge(String tag, String message)
    {
        Log.e(tag, message);
    }

    public static SharedPreferences getSharedPreferences(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // joins the items with the separator, null gives ""
    public static String join(Collection<?> items, String separator)
    {
        return items == null ? "" : TextUtils.join(separator, items);
    }
}
