/*
 * A process-wide singleton that keeps the IPluginActivity listeners and hands each activity event
 * to them in the order they registered. Adding, removing and taking a snapshot of the list lock on
 * the instance, but listeners are called outside the lock, on a copy of the list.
 * AbstractPluginItem adds each item in its constructor, and VPlayActivity calls the matching on*
 * method from each of its callbacks.
 */
package net.brineza.helper;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.brineza.plugins.IPluginActivity;

/**
 * Holds the plugin listeners and hands each event of the app's activity to them
 */
public class VPlayHelper
{
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final VPlayHelper s_instance = new VPlayHelper();

    /**
     * Guarded by this instance's lock. Duplicates are kept, so a listener added twice is called
     * twice per event; the tests clear this list through reflection before each run.
     */
    private final List<IPluginActivity> m_listeners = new ArrayList<IPluginActivity>();

    public static VPlayHelper getInstance()
    {
        return s_instance;
    }

    public synchronized void addPluginActivityListener(IPluginActivity listener)
    {
        m_listeners.add(listener);
    }

    public synchronized void removePluginActivityListener(IPluginActivity listener)
    {
        // ArrayList.remove drops only the first equal entry; removing a listener that isn't there
        // does nothing.
        m_listeners.remove(listener);
    }

    // a copy, so that a listener may add or remove listeners while it is called
    private synchronized List<IPluginActivity> listeners()
    {
        return new ArrayList<IPluginActivity>(m_listeners);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        // A listener added during this loop is first called on the next event, since the loop
        // walks a snapshot.
        for (IPluginActivity listener : listeners())
            listener.onPluginCreate(savedInstanceState);
    }

    public void onStart()
    {
        for (IPluginActivity listener : listeners())
            listener.onPluginStart();
    }

    public void onResume()
    {
        for (IPluginActivity listener : listeners())
            listener.onPluginResume();
    }

    public void onPause()
    {
        for (IPluginActivity listener : listeners())
            listener.onPluginPause();
    }

    public void onStop()
    {
        for (IPluginActivity listener : listeners())
            listener.onPluginStop();
    }

    public void onDestroy()
    {
        for (IPluginActivity listener : listeners())
            listener.onPluginDestroy();
    }

    /**
     * @return whether a listener handled the back press
     */
    public boolean onBackPressed()
    {
        // Stops at the first listener that returns true, so later listeners never see that press
        // and the order of registration decides which one handles it.
        for (IPluginActivity listener : listeners())
            if (listener.onPluginBackPressed())
                return true;
        // Also reached with no listeners at all; VPlayActivity then runs the default back
        // handling.
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        for (IPluginActivity listener : listeners())
            listener.onPluginActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        for (IPluginActivity listener : listeners())
            listener.onPluginRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onSaveInstanceState(Bundle outState)
    {
        for (IPluginActivity listener : listeners())
            listener.onSaveInstanceState(outState);
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        for (IPluginActivity listener : listeners())
            listener.onPluginConfigurationChanged(newConfig);
    }
}
