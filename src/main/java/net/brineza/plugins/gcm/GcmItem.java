/*
 * Sets up GCM push handling for a native plugin and shares its settings with the other GCM
 * components through default shared preferences. The constructor stores the native reference and
 * sender id there, checks Play Services and, if they are usable, starts RegistrationIntentService;
 * a local broadcast receiver logs the registration result. The setters persist the
 * background-fetch link, stack size and flags, and GcmDownloadService reads the link and stack
 * size later. getCurrentStackData drains the files that service saved while the app was hidden.
 * onPluginResume forwards a notification payload carried on the activity's intent to
 * VPGcmListenerService.
 */
package net.brineza.plugins.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import net.brineza.helper.VPlayApplication;
import net.brineza.plugins.AbstractPluginItem;
import net.brineza.plugins.Utils;

public class GcmItem extends AbstractPluginItem
{
    // used to pass the information, to which module the GCM message belongs
    public static final String EXTRA_ID = "vplay.gcm.plugin";

    /**
     * Serves both as a preference key and as the action of the local broadcast the registration
     * receiver listens for.
     */
    public static final String PREF_REGISTRATION_COMPLETE = "PREF_REGISTRATION_COMPLETE";
    public static final String PREF_SENT_TOKEN_TO_SERVER = "PREF_SENT_TOKEN_TO_SERVER";
    /**
     * Stored so that components running without this object, such as GcmDownloadService, can call
     * back into native code.
     */
    public static final String PREF_NATIVE_REF = "PREF_NATIVE_REF";
    public static final String PREF_GCM_DOWNLOAD_LINK="gcm_download_link";
    public static final String PREF_GCM_DL_STACK_SIZE = "PREF_GCM_DL_STACK_SIZE";
    public static final String PREF_GCM_DL_ENABLED = "PREF_GCM_DL_ENABLED";
    public static final String PREF_HANDLE_IN_APP = "PREF_HANDLE_IN_APP";
    public static final String PREF_SENDER_ID = "PREF_SENDER_ID";

    /**
     * Request code handed to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String LOG_TAG = "GcmItem";

    /**
     * Read once in the constructor and used by UpdateChannelsTask to fetch the registration token.
     */
    private String m_senderId;

    public GcmItem(long nativeReference, boolean handleInApp)
    {
        // The receiver field is initialised before this body runs, so the registration below gets
        // a ready receiver.
        super(nativeReference);

        // Registering BroadcastReceiver
        LocalBroadcastManager.getInstance(Utils.getQtActivity()).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter(PREF_REGISTRATION_COMPLETE));

        // commit writes synchronously, so the reference is stored before the registration service
        // is started below.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putLong(PREF_NATIVE_REF, nativeReference).commit();

        // The sender id comes from a string resource looked up by name and is mirrored into
        // preferences for other components.
        m_senderId = VPGcmListenerService.getLocalizedString("gcm_defaultSenderId");
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(PREF_SENDER_ID,m_senderId).apply();

        // Registration starts only when Play Services is usable; otherwise no token is requested.
        if (checkPlayServices())
        {
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(VPlayApplication.getContext(), RegistrationIntentService.class);
            Utils.log(LOG_TAG , "GCM: Sent Registration intent");
            VPlayApplication.getContext().startService(intent);
        }

    }

    /**
     * Returns true only for SUCCESS. A user-resolvable problem shows the Play Services error
     * dialog over the Qt activity, and any other code just logs that the device is unsupported;
     * both cases return false.
     */
    private boolean checkPlayServices()
    {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(Utils.getQtActivity());
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (apiAvailability.isUserResolvableError(resultCode))
            {
                apiAvailability.getErrorDialog(Utils.getQtActivity(), resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            }
            else
            {
                Log.i(LOG_TAG, "GCM: This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * channelsList must not be null, since its length is logged first. Subscribing is moved into
     * an AsyncTask because fetching the token and subscribing are network calls that must not run
     * on the main thread.
     */
    public void updateChannels(String[] channelsList)
    {
        Utils.log(LOG_TAG, "GCM: channels updating");
        Utils.log(LOG_TAG,"GCM: channels length: " + channelsList.length);
        //Async task does the actual subscribing..
        new UpdateChannelsTask().execute(channelsList);
    }

    private class UpdateChannelsTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... channels)
        {
            Boolean success=true;
            try
            {
                InstanceID instanceID = InstanceID.getInstance(Utils.getQtActivity());
                String registrationToken = instanceID.getToken(m_senderId,
                        "GCM", null);
                for( String c : channels )
                {
                    Utils.log(LOG_TAG,"GCM: Subscribing: " + c);
                    GcmPubSub.getInstance(Utils.getQtActivity()).subscribe(registrationToken, "/topics/" + c, null);
                }
            }
            catch (Exception e)
            {
                Log.e(LOG_TAG,"GCM: Error when subscribing to channels");
                Log.e(LOG_TAG,"GCM: " + e.toString());
                success = false;
            }
            return success;
        }
    }

    /**
     * Registered for PREF_REGISTRATION_COMPLETE broadcasts; it only logs, using the
     * PREF_SENT_TOKEN_TO_SERVER flag to tell success from failure.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean sentToken = sharedPreferences.getBoolean(PREF_SENT_TOKEN_TO_SERVER, false);
            if (sentToken)
            {
                Utils.log(LOG_TAG, "GCM: Received Token, already sent to qml.");
            }
            else
            {
                Utils.log(LOG_TAG, "GCM: Error registering! Try again!");
            }
        }
    };

    @Override
    public void onPluginResume() {
        Utils.log(LOG_TAG, "GCM: onPluginResume");
        // A missing activity is treated as having no intent, and nothing is forwarded.
        Intent i = Utils.getVPlayActivity()==null?null:Utils.getVPlayActivity().getIntent();
        if(i!=null)
        {
            if (i!=null && i.hasExtra(EXTRA_ID))
            {
                // Uses the reference stored in preferences, which is 0 when none was saved.
                long nativeReference = PreferenceManager.getDefaultSharedPreferences(getActivity()).getLong(GcmItem.PREF_NATIVE_REF, 0);
                VPGcmListenerService.handleNotificationInternal(i.getStringExtra(EXTRA_ID), nativeReference);
            }
        }
    }

    @Override
    public void onPluginStart() {
        Utils.log(LOG_TAG, "GCM: onPluginStart");
    }

    @Override
    public void onPluginPause() {
        Utils.log(LOG_TAG, "GCM: onPluginPause");
    }

    /**
     * The same folder that GcmDownloadService writes to, built from the same DIR_NAME.
     */
    public String getFilesDirPath()
    {
        return VPlayApplication.getContext().getFilesDir() + GcmDownloadService.DIR_NAME;
    }

    /**
     * Counts entries without reading them; a missing folder counts as 0.
     */
    public int currentStackSize()
    {
        File folder = new File(getFilesDirPath());
        if (folder.exists()) {
            return folder.listFiles().length;
        }
        return 0;
    }

    /**
     * Like the other setters, this drops the value when there is no activity, since preferences
     * are opened through it; commit stores it synchronously.
     */
    public void setBackgroundFetchEnabled(boolean enabled)
    {
        Utils.log(LOG_TAG, "GCM: setBackgroundFetchEnabled:"+enabled);
        if( getActivity() != null )
        {
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(PREF_GCM_DL_ENABLED, enabled).commit();
        }

    }

    /**
     * Read by GcmDownloadService as the number of newest downloaded files to keep.
     */
    public void setBackgroundFetchStackSize(int stackSize)
    {
        Utils.log(LOG_TAG, "GCM: setBackgroundFetchStackSize:" + stackSize);
        if( getActivity() != null )
        {
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt(PREF_GCM_DL_STACK_SIZE, stackSize).commit();
        }
    }

    /**
     * The link may hold "%%" placeholders, which GcmDownloadService fills from an intent's params
     * extra.
     */
    public void setBackgroundFetchUrl(String urlString)
    {
        Utils.log(LOG_TAG, "GCM: setBackgroundFetchUrl:" + urlString);
        if( getActivity() != null )
        {
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(PREF_GCM_DOWNLOAD_LINK, urlString).commit();
        }
    }


    public void setHandleInApp(boolean inApp)
    {
        Utils.log(LOG_TAG, "GCM: setHandleInApp:" + inApp);
        if( getActivity() != null )
        {
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(PREF_HANDLE_IN_APP, inApp).commit();
        }
    }

    /**
     * Returns null when the folder does not exist and an empty array when it holds no files. Files
     * are read oldest first, and each one read in full is deleted, so a second call returns only
     * files saved after the first.
     */
    public String[] getCurrentStackData()
    {
        Utils.log(LOG_TAG, "GCM: getCurrentStackData");
        String[] stackData = null;

        File folder = new File(getFilesDirPath());

        if (folder.exists()) {
            File[] files = folder.listFiles();

            Utils.log(LOG_TAG, "GCM: Number of Files: " + files.length);
            Arrays.sort(files);
            stackData = new String[files.length];

            StringBuilder sb = new StringBuilder();
            String eol = System.getProperty("line.separator");
            for (int i = 0; i < files.length; i++) {
                Utils.log(LOG_TAG, "GCM: FileName:" + files[i].getName());

                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            new FileInputStream(files[i])));

                    // The prefix is the time of this call, not of the file, so all entries from
                    // one call carry nearly the same value.
                    sb.append(System.currentTimeMillis());
                    sb.append(":");

                    String line = reader.readLine();
                    while (line != null) {
                        sb.append(line);
                        sb.append(eol);

                        line = reader.readLine();
                    }
                    reader.close();

                    // If a file fails to read, its slot stays null and, as the delete below is
                    // skipped, the file is kept for the next call.
                    stackData[i] = sb.toString();
                    sb.setLength(0);
                    Utils.log(LOG_TAG, "GCM: File Content:" + stackData[i]);
                    files[i].delete();
                } catch (Exception e) {
                    e.printStackTrace();
                    // a file read in part leaves nothing for the next entry
                    sb.setLength(0);
                }
            }
        }

        return stackData;
    }

}
