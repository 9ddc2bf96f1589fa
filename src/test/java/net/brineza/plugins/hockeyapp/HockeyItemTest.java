/*
 * Checks how HockeyItem registers the HockeyApp crash and update managers and follows the
 * activity's pause and resume, by reading the managers' private static identifier and updateTask
 * fields. The second test answers the SDK's update check in-process with a version newer than the
 * installed one. It then follows the SDK until its update screen is built and shows that version.
 * The managers' state is static, so tests clear it first with UpdateManager.unregister and
 * forgetCrashAppId.
 */
package net.brineza.plugins.hockeyapp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import net.brineza.RunningApp;
import net.hockeyapp.android.Constants;
import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateActivity;
import net.hockeyapp.android.UpdateFragment;
import net.hockeyapp.android.UpdateManager;


import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HockeyItemTest extends RunningApp
{
    /**
     * The fake server in answerUpdateChecks answers only the path built from this id.
     */
    private static final String APP_ID = "0123456789abcdef0123456789abcdef";

    private static Object crashAppId() throws Exception
    {
        // Stays null until crash reporting is registered, and again after forgetCrashAppId.
        return field(null, CrashManager.class, "identifier");
    }

    private static Object updateCheck() throws Exception
    {
        // Non-null while an update check is registered; null after unregister or a pause.
        return field(null, UpdateManager.class, "updateTask");
    }

    /**
     * Clears the crash id so that a later non-null value proves a fresh registration.
     */
    private static void forgetCrashAppId() throws Exception
    {
        java.lang.reflect.Field identifier = CrashManager.class.getDeclaredField("identifier");
        identifier.setAccessible(true);
        identifier.set(null, null);
    }

    @Test
    public void registersCrashAndUpdateManagersUnlessDisabledAndFollowsTheActivity() throws Exception
    {
        // what the SDK needs to see the network
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.ACCESS_NETWORK_STATE));

        UpdateManager.unregister();
        forgetCrashAppId();
        // With true for both flags neither manager is registered: the crash id and the update task
        // stay null.
        new HockeyItem(1, APP_ID, true, true);
        idle();
        assertNull(crashAppId());
        assertNull(updateCheck());

        // With both flags false the item registers crash reporting under APP_ID and starts an
        // update check; idle lets queued main-thread work run first.
        HockeyItem item = new HockeyItem(2, APP_ID, false, false);
        idle();
        assertEquals(APP_ID, crashAppId());
        assertNotNull(updateCheck());

        // Pausing drops the update check; resuming registers crash reporting again, which shows
        // because the id was cleared in between.
        controller.pause();
        assertNull(updateCheck());
        forgetCrashAppId();
        controller.resume();
        assertEquals(APP_ID, crashAppId());
    }

    // HockeyApp's server can't be reached from here: the test answers the SDK's update check itself,
    // and hands every other https request to Java's own handler
    private static void answerUpdateChecks(final String versions) throws Exception
    {
        // Built before the factory is installed, so it keeps Java's default https handler; new
        // URL(java, ...) reuses that handler for passed-through requests instead of looping back
        // into this factory.
        final URL java = new URL("https://localhost/");
        final String server = new URL(Constants.BASE_URL).getHost();
        // The JVM accepts a stream handler factory only once and throws an Error on a second call,
        // so only one test per run may call this method.
        URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
            @Override
            public URLStreamHandler createURLStreamHandler(String protocol) {
                // Returning null leaves every other protocol to Java's built-in handlers.
                return !protocol.equals("https") ? null : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL url) throws IOException {
                        if (!url.getHost().equals(server) || !url.getPath().equals("/api/2/apps/" + APP_ID))
                            return new URL(java, url.toString()).openConnection();
                        // connect and disconnect do nothing and getInputStream returns the given
                        // JSON, so the SDK reads that text as the server's answer.
                        return new HttpsURLConnection(url) {
                            @Override public void connect() {}
                            @Override public void disconnect() {}
                            @Override public boolean usingProxy() { return false; }
                            @Override public String getCipherSuite() { return null; }
                            @Override public Certificate[] getLocalCertificates() { return null; }
                            @Override public Certificate[] getServerCertificates() { return null; }
                            @Override public InputStream getInputStream() {
                                return new ByteArrayInputStream(versions.getBytes(StandardCharsets.UTF_8));
                            }
                        };
                    }
                };
            }
        });
    }

    @Test
    public void showUpdateViewOpensTheUpdateScreenWithANewerVersion() throws Exception
    {
        // One above the installed versionCode, so the SDK treats the answered version as newer.
        int newer = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode + 1;
        answerUpdateChecks("[{\"version\": " + newer + ", \"shortversion\": \"2.0\", \"timestamp\": 1800000000,"
                + " \"minimum_os_version\": \"4.1\"}]");
        UpdateManager.unregister();
        new HockeyItem(3, APP_ID, true, true).showUpdateView();
        Intent screen = null;
        // The check finishes off the main thread, so each round sleeps 10 ms and drains the main
        // looper, for up to 500 rounds, until an activity is started.
        for (int wait = 0; wait < 500 && screen == null; wait++) {
            Thread.sleep(10);
            idle();
            screen = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(UpdateActivity.class.getName(), screen.getComponent().getClassName());
        assertTrue(screen.getStringExtra(UpdateFragment.FRAGMENT_URL).startsWith(Constants.BASE_URL + "api/2/apps/" + APP_ID));
        UpdateActivity shown = Robolectric.buildActivity(UpdateActivity.class, screen).setup().get();
        TextView label = (TextView) shown.findViewById(net.hockeyapp.android.R.id.label_version);
        // The label shows the short version followed by the version code, e.g. Version 2.0 (N for
        // newer equal to N.
        assertTrue(label.getText().toString(), label.getText().toString().startsWith("Version 2.0 (" + newer));
    }
}
