/*
 * Exercises GcmItem under Robolectric along three paths. Creating the item starts a registration
 * service that reports a token to the engine. Incoming GCM broadcasts are handed by the app's
 * receiver to a listener service. Background fetches run in a further started service. The helpers
 * pull each started service from the application shadow and drive it by hand, so the work runs on
 * the test thread. Results are checked through the engine calls recorded by NativeSide, posted
 * notifications, shared preferences and GcmPubSub's subscription set.
 */
package net.brineza.plugins.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GcmPubSub;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.brineza.RunningApp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.engine.NativeSide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GcmItemTest extends RunningApp
{
    private GcmItem item;

    @Before
    public void createItemAndRegister() throws Exception
    {
        // Item id 7 is the first argument of every engine call checked below; its registration
        // service is run at once so the handleToken call is recorded before each test starts.
        item = new GcmItem(7, true);
        runStartedService();
    }

    // runs the service that the app started last, as Android would
    private void runStartedService() throws Exception
    {
        Intent intent = shadowOf(app).getNextStartedService();
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        // Calls onHandleIntent directly instead of starting the service, so its work is finished
        // when this method returns.
        invoke(Robolectric.buildService(type, intent).create().get(), "onHandleIntent", intent);
    }

    // GCM delivers a message: a broadcast that the app's receiver hands on to the listener service
    private void receive(String... extras) throws Exception
    {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("from", "1045398620715");
        // Extras come as key, value pairs: receive("score", "3") puts score=3; an odd count would
        // fail at extras[i + 1].
        for (int i = 0; i < extras.length; i += 2)
            message.putExtra(extras[i], extras[i + 1]);
        app.sendBroadcast(message);
        // Lets the receiver run so it has started the listener service fetched next.
        idle();
        Intent intent = shadowOf(app).getNextStartedService();
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    @Test
    public void registersAndSubscribesChannelsAsTopics() throws Exception
    {
        // The first recorded call reads handleToken(7, <token>); the regex keeps only the token.
        String token = NativeSide.calls.get(0).replaceAll("handleToken\\(7, (.*)\\)", "$1");
        assertTrue(token, token.startsWith("com.renvanex.nutsoonline:1045398620715:"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(GcmItem.PREF_SENT_TOKEN_TO_SERVER, false));

        item.updateChannels(new String[] {"news", "sport"});
        Set<?> subscriptions = (Set<?>) field(GcmPubSub.getInstance(app), GcmPubSub.class, "m_subscriptions");
        // Subscribing happens off the test thread, so this polls every 10 ms for up to 500 rounds,
        // about 5 seconds, until both topics are present.
        for (int wait = 0; wait < 500 && subscriptions.size() < 2; wait++)
            Thread.sleep(10);
        // Each subscription is stored as the token, a space and the topic path.
        assertEquals(new HashSet<String>(Arrays.asList(token + " /topics/news", token + " /topics/sport")), subscriptions);
    }

    @Test
    public void messageGoesToTheEngineWhileVisibleElseToANotificationWhoseTapStartsTheApp() throws Exception
    {
        // Drops the handleToken call so index 0 below is the notification.
        calls();
        receive("gcm.notification.title", "Hi", "gcm.notification.body", "Body", "score", "3");
        String call = NativeSide.calls.get(0);
        assertTrue(call, call.startsWith("handleNotification(7, {"));
        // The prefix "handleNotification(7, " is 22 characters, so substring(22, length - 1)
        // leaves only the JSON payload without the closing parenthesis.
        assertEquals("3", new JSONObject(call.substring(22, call.length() - 1)).getString("score"));
        calls();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With in-app handling off, a notification is posted even while the activity is visible.
        item.setHandleInApp(false);
        receive("gcm.notification.title", "Hi", "gcm.notification.body", "Body");
        assertEquals("Hi", shadowOf(notifications).getNotification(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        item.setHandleInApp(true);
        controller.pause().stop();
        // title_loc_key names the app_name resource, whose text replaces the plain title Hi.
        receive("gcm.notification.title", "Hi", "gcm.notification.title_loc_key", "app_name", "gcm.notification.body", "Body", "score", "4");
        // Both notifications use id 0, so this one replaced the earlier one.
        Notification posted = shadowOf(notifications).getNotification(0);
        assertEquals("Nutsoo Online", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Body", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("[]", calls());

        posted.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals("4", new JSONObject(tapped.getStringExtra(GcmItem.EXTRA_ID)).getString("score"));
        // the activity is singleTop, so Android brings it back with the tap's intent
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.getPackageManager().getActivityInfo(tapped.getComponent(), 0).launchMode);
        // The extra pause and resume after the new intent must not report the notification again;
        // exactly one handleNotification call is expected.
        controller.restart().newIntent(tapped).resume().pause().resume();
        assertEquals("[handleNotification(7, " + tapped.getStringExtra(GcmItem.EXTRA_ID) + ")]", calls());
    }

    @Test
    public void backgroundFetchStacksResultsWhileHiddenAndHandsThemOnWhileVisible() throws Exception
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Echoes the query string so the body shows how the URL template was filled.
                byte[] body = ("data for " + exchange.getRequestURI().getQuery()).getBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            item.setBackgroundFetchEnabled(true);
            item.setBackgroundFetchStackSize(2);
            // Each %% takes the next element of the params array in order: ["2", "x"] gives
            // a=2&b=x.
            item.setBackgroundFetchUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/fetch?a=%%&b=%%");
            // While paused, fetched data goes onto a stack instead of to the engine.
            controller.pause();
            // the clock in this century, as on a device: results are stored under its milliseconds
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofDays(20000));
            for (int i = 1; i <= 3; i++) {
                receive("content-available", "1", "params", "[\"" + i + "\", \"x\"]");
                runStartedService();
                idle();
            }
            // With a stack size of 2, three fetches leave only the results for 2 and 3, in that
            // order.
            assertEquals(2, item.currentStackSize());
            // Each entry ends with a colon, the body and a newline; reading the data empties the
            // stack, as the size 0 after it shows.
            String[] stack = item.getCurrentStackData();
            assertTrue(stack[0], stack[0].endsWith(":data for a=2&b=x\n"));
            assertTrue(stack[1], stack[1].endsWith(":data for a=3&b=x\n"));
            assertEquals(0, item.currentStackSize());

            controller.resume();
            calls();
            // In front, the fetched body goes straight to the engine and no notification is
            // posted.
            receive("content-available", "1", "params", "[\"4\", \"y\"]");
            runStartedService();
            assertEquals("[handleNotificationBGDownload(7, data for a=4&b=y\n)]", calls());
            assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0));
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
    }
}
