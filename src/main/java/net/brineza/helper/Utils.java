package net.brineza.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.ContextThemeWrapper;

import java.util.Arrays;

import net.brineza.support.AlertDialogBuilderAdapter;

import org.qtproject.qt5.android.QtNative;

/**
 * Helpers of the NativeUtils backend around Qt's activity
 */
public class Utils
{
    public static Activity getQtActivity()
    {
        return QtNative.activity();
    }

    // dialogs and their views take the device's default theme, whatever theme the Qt activity has
    public static Context getThemedContext()
    {
        return new ContextThemeWrapper(getQtActivity(), android.R.style.Theme_DeviceDefault_Light);
    }

    public static AlertDialogBuilderAdapter getAlertDialogBuilder()
    {
        return new AlertDialogBuilderAdapter(getThemedContext());
    }

    // whether the app's manifest asks for the given permission
    public static boolean hasPermissionInManifest(String permission)
    {
        Context context = getQtActivity();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
