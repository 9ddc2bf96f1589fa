/*
 * Tests OneSignalItem against the OneSignal SDK, whose private static fields are read through
 * sdk(). Notifications are delivered by building the service that the app declares for the
 * NotificationExtender action. Whether the engine hears pushNotificationReceived or a notification
 * is posted depends on the display flags and on whether the activity is in front. Engine calls
 * carry item id 5 and are compared as text.
 */
package net.brineza.plugins.onesignal;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.onesignal.OneSignal;

import net.brineza.RunningApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.engine.NativeSide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OneSignalItemTest extends RunningApp
{
    private static Object sdk(String name) throws Exception
    {
        return field(null, OneSignal.class, name);
    }

    private static OneSignalItem create(boolean notificationWhenActive, boolean inAppAlertNotification)
    {
        // Fixes item id 5, sender id and app id, so only the two display flags vary between tests.
        return new OneSignalItem(5, "1045398620715", "onesignal-app", notificationWhenActive, inAppAlertNotification);
    }

    // OneSignal delivers a notification to the app's service that its extender action finds
    private void deliver(String id, String body) throws Exception
    {
        Intent payload = new Intent("com.onesignal.NotificationExtender").setPackage(app.getPackageName())
                .putExtra("alert", body).putExtra("custom", "{\"i\":\"" + id + "\",\"a\":{\"level\":\"3\"}}");
        // Looks up the app's service registered for this action, so the test builds the same class
        // Android would start.
        String service = app.getPackageManager().queryIntentServices(payload, 0).get(0).serviceInfo.name;
        Robolectric.buildService(Class.forName(service).asSubclass(Service.class), payload).create().startCommand(0, 1);
    }

    private ShadowNotificationManager notifications()
    {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void displayOptionComesFromTheFlagsAndLogLevelsAreMapped() throws Exception
    {
        create(false, false);
        // The flags map as false/false to None, true/false to Notification and true/true to
        // InAppAlert.
        assertEquals(OneSignal.OSInFocusDisplayOption.None, sdk("s_inFocusDisplaying"));
        create(true, false);
        assertEquals(OneSignal.OSInFocusDisplayOption.Notification, sdk("s_inFocusDisplaying"));
        create(true, true);
        assertEquals(OneSignal.OSInFocusDisplayOption.InAppAlert, sdk("s_inFocusDisplaying"));

        String levels = "";
        // -3 and 0 give NONE, 1 to 5 give FATAL, ERROR, WARN, INFO and DEBUG, and 6 and 9 both
        // give VERBOSE.
        for (int level : new int[] {-3, 0, 1, 2, 3, 4, 5, 6, 9}) {
            OneSignalItem.updateLogLevel(level);
            levels += sdk("s_logLevel") + " ";
        }
        assertEquals("NONE NONE FATAL ERROR WARN INFO DEBUG VERBOSE VERBOSE ", levels);
        // updateLogLevel leaves the visual log level at NONE.
        assertEquals(OneSignal.LOG_LEVEL.NONE, sdk("s_visualLogLevel"));
    }

    @Test
    public void tagsAndChannels()
    {
        OneSignalItem item = create(false, false);
        item.sendTag("a", "1");
        // Tags sent as JSON are stored as strings, so the number 2 comes back as "2".
        item.sendTags("{\"b\":2}");
        item.getTags();
        item.deleteTag("a");
        item.deleteTags("[\"b\"]");
        item.getTags();
        item.sendTag("old", "x");
        // Setting channels replaces all tags, dropping old, and stores each channel with the value
        // "1".
        item.updateChannels(new String[] {"news", "sport"});
        item.getTags();
        // Each getTags call reports the tags at that moment through tagsReceived.
        assertEquals("[tagsReceived(5, {\"a\":\"1\",\"b\":\"2\"}), tagsReceived(5, {}), tagsReceived(5, {\"news\":\"1\",\"sport\":\"1\"})]", calls());
    }

    @Test
    public void idsSettingsAndPostedNotifications() throws Exception
    {
        OneSignalItem item = create(false, false);
        item.idsAvailable();
        // Asking twice gives the same reported call, which ends with the instance id token for the
        // sender.
        item.idsAvailable();
        String token = InstanceID.getInstance(app).getToken("1045398620715", "GCM", null);
        assertEquals(NativeSide.calls.get(0), NativeSide.calls.get(1));
        assertTrue(NativeSide.calls.get(0).endsWith(", " + token + ")"));
        calls();

        item.enableSound(false);
        item.enableVibrate(false);
        item.setSubscription(false);
        item.promptLocation();
        assertEquals(false, sdk("s_soundEnabled"));
        assertEquals(false, sdk("s_vibrateEnabled"));
        assertEquals(false, sdk("s_subscribed"));
        assertEquals(true, sdk("s_locationPrompted"));

        // A valid request reports success with a 36-character id and the count of player ids. One
        // without include_player_ids reports failure with an errors list, and so does text that is
        // not JSON.
        item.postNotification("{\"contents\":{\"en\":\"Hi\"},\"include_player_ids\":[\"p1\",\"p2\"]}");
        item.postNotification("{\"contents\":{\"en\":\"Hi\"}}");
        item.postNotification("not json");
        String posted = calls();
        assertTrue(posted, posted.matches("\\[postNotificationSent\\(5, true, \\{\"id\":\"[-0-9a-f]{36}\",\"recipients\":2\\}\\), "
                + "postNotificationSent\\(5, false, \\{\"errors\":\\[\"include_player_ids must name at least one player\"\\]\\}\\), "
                + "postNotificationSent\\(5, false, \\{\"errors\":\\[\".+\"\\]\\}\\)\\]"));
    }

    @Test
    public void receivedReachTheEngineOnlyInFocusWithOptionNoneOpenedAlways() throws Exception
    {
        OneSignalItem item = create(false, false);
        deliver("n1", "Hello");
        // With option None and the app in front, the engine gets the body, the a data and true,
        // and nothing is posted.
        assertEquals("[pushNotificationReceived(5, Hello, {\"level\":\"3\"}, true)]", calls());
        assertEquals(0, notifications().size());

        controller.pause();
        // Paused, the notification is posted under the hash of its id and the engine hears nothing
        // yet.
        deliver("n2", "Hello");
        assertEquals("[]", calls());
        Notification shown = notifications().getNotification("n2".hashCode());
        // The tap starts the extender service with the open intent; running it reports the
        // notification with false and brings the activity up.
        shown.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedService();
        Robolectric.buildService(OneSignalItem.NotificationExtender.class, open).create().startCommand(0, 2);
        assertEquals("[pushNotificationReceived(5, Hello, {\"level\":\"3\"}, false)]", calls());
        assertEquals(activity.getComponentName(), shadowOf(app).getNextStartedActivity().getComponent());

        item.clearNotifications();
        assertNull(notifications().getNotification("n2".hashCode()));
        controller.resume();
        // With the Notification option a notification is shown even in front, and the engine gets
        // no call.
        create(true, false);
        deliver("n3", "Hello");
        assertEquals("[]", calls());
        assertEquals("Hello", notifications().getNotification("n3".hashCode()).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void locKeyBodiesShowTheAppsStringFormatted() throws Exception
    {
        create(true, false);
        // A loc-key body is replaced by the app's string of that name formatted with loc-args,
        // giving Ann scored 5; an unknown key leaves the raw body as the text.
        deliver("n4", "{\"loc-key\":\"notification_new_score\",\"loc-args\":[\"Ann\",5]}");
        deliver("n5", "{\"loc-key\":\"no_such_string\"}");
        assertEquals("Ann scored 5", notifications().getNotification("n4".hashCode()).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("{\"loc-key\":\"no_such_string\"}",
                notifications().getNotification("n5".hashCode()).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
