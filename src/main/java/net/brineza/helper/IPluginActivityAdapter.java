package net.brineza.helper;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import net.brineza.plugins.IPluginActivity;

/**
 * Empty default implementation of {@link net.brineza.plugins.IPluginActivity} to be extended by helper plugins
 */
public class IPluginActivityAdapter implements IPluginActivity
{
    /**
     * Every callback here is a no-op, so a helper plugin overrides only the lifecycle events it
     * cares about.
     */
    @Override
    /**
     * Describes what to do when first time shown, similar to: {@link android.app.Activity#onCreate(android.os.Bundle)}
     */
    public void onPluginCreate(Bundle savedInstanceState)
    {
    }

    @Override
    /**
     * Describes what to do when started, similar to: {@link android.app.Activity#onStart()}
     */
    public void onPluginStart()
    {
    }

    @Override
    /**
     * Describes what to do when resumed, similar to: {@link android.app.Activity#onResume()}
     */
    public void onPluginResume()
    {
    }

    @Override
    /**
     * Describes what to do when paused, similar to: {@link android.app.Activity#onPause()}
     */
    public void onPluginPause()
    {
    }

    @Override
    /**
     * Describes what to do when stopped, similar to: {@link android.app.Activity#onStop()}
     */
    public void onPluginStop()
    {
    }

    @Override
    /**
     * Describes what to do when removed, similar to: {@link android.app.Activity#onDestroy()}
     */
    public void onPluginDestroy()
    {
    }

    @Override
    /**
     * Describes what to do when back button was pressed
     *
     * @return whether handled or not
     */
    public boolean onPluginBackPressed()
    {
        // Returning false lets back-press handling continue elsewhere; override and return true
        // only when the event was consumed.
        return false;
    }

    @Override
    /**
     * Describes what to do when result received (similar when calling: {@link android.app.Activity#startActivityForResult(android.content.Intent, int)}
     */
    public void onPluginActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    /**
     * Describes what to do when permissions granted/rejected (similar when calling: {@link android.app.Activity#requestPermissions(String[], int)}
     */
    public void onPluginRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {

    }

    @Override
    /**
     * Describes what to do on saving instance state
     */
    public void onSaveInstanceState(Bundle outState)
    {
    }

    @Override
    /**
     * Describes what to do when configuration has changed
     */
    public void onPluginConfigurationChanged(Configuration newConfig)
    {
    }

    /**
     * Removes self from helper plugin (to be allowed in derived classes)
     */
    protected void removeSelf()
    {

        // Removal is posted to the main looper instead of run inline, so even when called on the
        // main thread it happens later, not while the current callback is still running.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                // IPluginActivityAdapter.this is the adapter itself; a bare this here would be the
                // Runnable.
                VPlayHelper.getInstance().removePluginActivityListener(IPluginActivityAdapter.this);
            }

        });
    }
}
