/*
 * Fetches a text payload from a stored download link each time an intent arrives, then routes it
 * by app visibility. The link, the stack size and the native reference come from default shared
 * preferences written by GcmItem, and an optional "params" extra fills placeholders in the link.
 * If the app is not visible, the payload is saved as a timestamped file in a gcmdownloads folder
 * under the app files dir, and the folder is trimmed to the stack size; otherwise it goes straight
 * to native code. GcmItem reads that same folder back later.
 */
package net.brineza.plugins.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.regex.Matcher;

import net.brineza.helper.VPlayActivity;
import net.brineza.plugins.Utils;

public class GcmDownloadService extends IntentService
{
    private static final String TAG = GcmDownloadService.class.getSimpleName();

    /**
     * Appended to getFilesDir(); GcmItem builds the same path from it, so both sides must agree on
     * the folder.
     */
    public final static String DIR_NAME = "/gcmdownloads/";

    public GcmDownloadService()
    {
        // TAG names the IntentService worker thread; intents are handled one at a time off the
        // main thread.
        super(TAG);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // The service is only started, never bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Utils.log(TAG, "onHandleIntent");
        try
        {
            final SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(this);
            // Without a stored link the intent is ignored.
            String url = sp.getString(GcmItem.PREF_GCM_DOWNLOAD_LINK, null);

            if (url != null)
            {
                //check for possible params inside the link
                if(intent.hasExtra("params"))
                {
                    // Each value replaces the next "%%" in turn, so link "a?x=%%&y=%%" with
                    // ["1","2"] becomes "a?x=1&y=2". quoteReplacement keeps "$" and "\" in values
                    // literal, and values past the last placeholder change nothing.
                    String[] valuesList = intent.getStringArrayExtra("params");
                    for (int i=0; i < valuesList.length; i++)
                    {
                        url = url.replaceFirst("%%", Matcher.quoteReplacement(valuesList[i]));
                        Utils.log(TAG, "Replaced " + i + ". occurrence of %% with " + valuesList[i]);
                    }
                }
                Utils.log(TAG, "Read link from SP, with added params: " + url);
                //now we do the actually downloading
                StringBuilder sb = new StringBuilder();
                // Lines are rejoined with the platform separator, so every line, the last
                // included, ends with that separator whatever line endings the server sent.
                String eol = System.getProperty("line.separator");
                URL u = new URL(url);
                URLConnection uc = u.openConnection();
                InputStreamReader in = new InputStreamReader(
                        uc.getInputStream());
                String line = "";
                BufferedReader br = new BufferedReader(in);
                line = br.readLine();
                while (line != null)
                {
                    sb.append(line);
                    sb.append(eol);
                    line = br.readLine();
                }
                br.close();
                Utils.log(TAG, "Download success");
                Utils.log(TAG, sb.toString());

                // if App is not visible we store the result in a file
                VPlayActivity act = Utils.getVPlayActivity();
                // A null activity counts as not visible, so the payload is stored for later rather
                // than sent to native code.
                if (act == null || !act.isVisible())
                {
                    File folder = new File(getFilesDir() + DIR_NAME);
                    if (!folder.exists())
                    {
                        boolean success = folder.mkdir();
                        Utils.log(TAG, "Folder created: " + success);
                    }

                    String curTimeStamp = String.valueOf(System
                            .currentTimeMillis());
                    // The name is the current time in milliseconds, so for timestamps of equal
                    // length, name order matches creation order.
                    String fileName = curTimeStamp + ".txt";

                    FileOutputStream fo = new FileOutputStream(
                            getFilesDir() + DIR_NAME + fileName);
                    fo.write(sb.toString().getBytes());
                    fo.close();


                    //keep stacksize consistent
                    File[] files = folder.listFiles();
                    Utils.log(TAG,"Number of Files: " + files.length);
                    // Sorting by path therefore puts the oldest files first.
                    Arrays.sort(files);
                    for (File file : files)
                    {
                        Utils.log(TAG, "FileName:" + file.getName());
                    }
                    // Keeps only the newest stackSize files: with stackSize 3 and five files, the
                    // range 0 to 2 removes the two oldest.
                    int stackSize = sp.getInt(GcmItem.PREF_GCM_DL_STACK_SIZE, 0);
                    if (files.length > stackSize)
                    {
                        //rest of them need to get deleted
                        File[] toDelete = Arrays.copyOfRange(files, 0, files.length-stackSize);
                        for( File f : toDelete) {
                            boolean success = f.delete();
                            Utils.log(TAG, "Deleting file: " + f.getName() + success);
                        }
                    }
                }
                else
                {
                    // A reference of 0 means none was stored, and the payload is then dropped.
                    long nativeRef=sp.getLong(GcmItem.PREF_NATIVE_REF, 0);
                    if(nativeRef != 0)
                    {
                        handleNotificationBGDownload(nativeRef,sb.toString());
                    }
                }
            }
        }
        catch (IOException e)
        {
            // Any network or file error ends handling at that point, with only a stack trace
            // printed.
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy()
    {
        Utils.log(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Implemented in native code; receives the whole payload as one string.
     */
    private static native void handleNotificationBGDownload(long nativeRef, String data);


}
