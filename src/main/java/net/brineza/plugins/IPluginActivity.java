package net.brineza.plugins;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Lifecycle events of the app's activity, handed to each registered plugin
 */
public interface IPluginActivity
{
    void onPluginCreate(Bundle savedInstanceState);

    void onPluginStart();

    void onPluginResume();

    void onPluginPause();

    void onPluginStop();

    void onPluginDestroy();

    /**
     * @return whether handled or not
     */
    boolean onPluginBackPressed();

    void onPluginActivityResult(int requestCode, int resultCode, Intent data);

    void onPluginRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onSaveInstanceState(Bundle outState);

    void onPluginConfigurationChanged(Configuration newConfig);
}
