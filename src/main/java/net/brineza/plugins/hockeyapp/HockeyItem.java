/*
 * Connects the HockeyApp SDK's crash reporting and update checks to a plugin item, and either can
 * be turned off through the constructor flags. The constructor runs both checks on the UI thread.
 * Resume repeats only the crash check, and pause unregisters the update manager. showUpdateView
 * registers a separate update check whose listener opens the SDK's UpdateActivity.
 */
package net.brineza.plugins.hockeyapp;

import android.content.Intent;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateActivity;
import net.hockeyapp.android.UpdateFragment;
import net.hockeyapp.android.UpdateManager;
import net.hockeyapp.android.UpdateManagerListener;
import net.brineza.helper.Utils;
import net.brineza.plugins.AbstractPluginItem;

import org.json.JSONArray;

public class HockeyItem extends AbstractPluginItem {
    private String appId;
    private boolean disableCrashManager = false;
    private boolean disableUpdateManager = false;

    public HockeyItem(long nativeObject, String appid, boolean disableCrash, boolean disableUpdate) {
        super(nativeObject);
        log("Init Java Hockey item, crashes: " + !disableCrash + " / updates: " + !disableUpdate);

        this.appId = appid;
        this.disableCrashManager = disableCrash;
        this.disableUpdateManager = disableUpdate;

        // SDK registration touches the activity, so it is posted to the UI thread. The flags are
        // assigned before posting, so run() sees them.
        Utils.getQtActivity().runOnUiThread(new Runnable() {
            public void run() {
                checkForUpdates();
                checkForCrashes();
            }
        });
    }

    public void showUpdateView() {
        // when the check finds an update, the SDK's update screen opens with the version info and the
        // URL that the check got
        Utils.getQtActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Unlike checkForUpdates, this registration ignores disableUpdateManager and
                // passes its own listener.
                UpdateManager.register(getActivity(), appId, new UpdateManagerListener() {
                    @Override
                    public void onUpdateAvailable(JSONArray versionInfo, String url) {
                        Intent intent = new Intent(getActivity(), UpdateActivity.class);
                        intent.putExtra(UpdateFragment.FRAGMENT_VERSION_INFO, versionInfo.toString());
                        intent.putExtra(UpdateFragment.FRAGMENT_URL, url);
                        getActivity().startActivity(intent);
                    }
                }, false);
            }
        });
    }

    private void checkForCrashes()
    {
        if (!disableCrashManager) {
            log("HockeyApp: Check for crashes...");
            CrashManager.register(getActivity(), appId);
        }
    }

    private void checkForUpdates()
    {
        if (!disableUpdateManager) {
            log("HockeyApp: Check for updates...");
            UpdateManager.register(getActivity(), appId);
        }
    }

    /**
     * Only crashes are rechecked on resume; the update check runs once, at construction.
     */
    @Override
    public void onPluginResume() {
        log("Resume Java Hockey item");

        checkForCrashes();
    }

    /**
     * Unregisters on every pause, whether or not updates were disabled.
     */
    @Override
    public void onPluginPause() {
        UpdateManager.unregister();
    }
}
