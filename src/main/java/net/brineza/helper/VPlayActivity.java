/*
 * Extends the Qt activity so that its lifecycle callbacks, activity and permission results, saved
 * state and configuration changes run the Qt base handling first and are then forwarded to the
 * shared VPlayHelper, which passes them to the registered plugin listeners. The back press goes
 * the other way: the helper is asked first, and the base runs only when no listener handled it.
 * The activity also records whether it sits between resume and pause, and reads the orientation
 * declared in its own manifest entry.
 */
package net.brineza.helper;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import org.qtproject.qt5.android.bindings.QtActivity;

/**
 * The app's activity: hands its events to the plugins through {@link VPlayHelper}
 */
public class VPlayActivity extends QtActivity
{
    /**
     * True only between onResume and onPause, and starts false; isVisible returns it as it stands.
     */
    private boolean m_visible = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Plugins are told only after the base has finished its own create step.
        VPlayHelper.getInstance().onCreate(savedInstanceState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        VPlayHelper.getInstance().onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Set after the base resumes and before the plugins hear of it, so a listener calling
        // isVisible already sees true.
        m_visible = true;
        VPlayHelper.getInstance().onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Cleared before the plugins hear of the pause, so a listener already sees false.
        m_visible = false;
        VPlayHelper.getInstance().onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        VPlayHelper.getInstance().onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        VPlayHelper.getInstance().onDestroy();
    }

    // the activity is singleTop: an intent that brings it back becomes its intent
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onBackPressed()
    {
        // Listeners get the press first; the default back handling runs only when none of them
        // returns true.
        if (!VPlayHelper.getInstance().onBackPressed())
            super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        VPlayHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        VPlayHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        VPlayHelper.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        VPlayHelper.getInstance().onConfigurationChanged(newConfig);
    }

    // whether the activity is in the foreground
    public boolean isVisible()
    {
        return m_visible;
    }

    // the orientation that the activity's manifest entry declares
    public int getDefaultOrientation()
    {
        try {
            // Flags 0 asks for the activity's info without extra metadata; only its
            // screenOrientation field is used.
            return getPackageManager().getActivityInfo(getComponentName(), 0).screenOrientation;
        } catch (PackageManager.NameNotFoundException e) {
            // If the entry can't be found, unspecified is returned, which leaves the orientation
            // to the system.
            return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
    }
}
