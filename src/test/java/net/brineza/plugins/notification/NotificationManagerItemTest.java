/*
 * Tests NotificationManagerItem's scheduled notifications: scheduling sets an RTC alarm, and what
 * a firing alarm does depends on the activity. A visible app reports onNotificationClicked to the
 * engine at once. A paused one gets a posted notification, whose tap reports it later and starts
 * VPlayActivity. Alarms are fired by hand through the alarm manager shadow. Posted notifications
 * are looked up under the hash code of their string id.
 */
package net.brineza.plugins.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import net.brineza.RunningApp;
import net.brineza.helper.VPlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.engine.NativeSide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationManagerItemTest extends RunningApp
{
    private NotificationManagerItem item;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void createItem()
    {
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        item = new NotificationManagerItem(9);
    }

    private void schedule(NotificationManagerItem item, String id, long timestamp)
    {
        // Every notification gets the text "Message " plus its id and badge number 3; timestamp is
        // the alarm time in milliseconds.
        NotificationManagerItem.Params params = new NotificationManagerItem.Params();
        params.id = id;
        params.message = "Message " + id;
        params.number = 3;
        params.timestamp = timestamp;
        item.scheduleNotification(params);
    }

    // the alarm set for the given time goes off
    private void fire(long timestamp) throws Exception
    {
        // Sends the pending intent of every alarm set for exactly this time; alarms at other times
        // are not sent.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            if (alarm.getTriggerAtMs() == timestamp)
                alarm.operation.send();
        // Lets the work queued by the intent run before the test checks its effects.
        idle();
    }

    @Test
    public void alarmPostsTheNotificationInTheBackgroundAndClicksInFront() throws Exception
    {
        schedule(item, "front", 1000);
        schedule(item, "back", 2000);
        schedule(item, "again", 3000);
        assertEquals(AlarmManager.RTC, alarms.getScheduledAlarms().get(0).getType());
        fire(1000);
        assertEquals("[onNotificationClicked(9, front)]", NativeSide.calls.toString());
        // A notification reported straight to the engine is not posted.
        assertNull(notifications.getNotification("front".hashCode()));

        controller.pause();
        fire(2000);
        Notification posted = notifications.getNotification("back".hashCode());
        assertEquals("Message back", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Nutsoo Online", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(3, posted.number);
        assertEquals(app.getApplicationInfo().icon, posted.getSmallIcon().getResId());
        // Posting in the background adds no engine call, so the earlier one is still the only one.
        assertEquals(1, NativeSide.calls.size());

        // in front again after a pause without a stop
        controller.resume();
        fire(3000);
        assertEquals("onNotificationClicked(9, again)", NativeSide.calls.get(1));
    }

    @Test
    public void tappingAPostedNotificationTellsTheEngineAndBringsTheAppUp() throws Exception
    {
        schedule(item, "tap", 1000);
        controller.pause();
        fire(1000);
        // Only the tap reports the id, and it opens VPlayActivity with the id in the
        // notification_id extra.
        notifications.getNotification("tap".hashCode()).contentIntent.send();
        idle();
        assertEquals("[onNotificationClicked(9, tap)]", NativeSide.calls.toString());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VPlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("tap", started.getStringExtra("notification_id"));
    }

    @Test
    public void appStartedFromANotificationReportsItsId()
    {
        // The launching activity carries the id, and a new item reports it while being
        // constructed, under its own id 5.
        Robolectric.buildActivity(VPlayActivity.class, new Intent().putExtra("notification_id", "launch")).setup();
        new NotificationManagerItem(5);
        assertEquals("[onNotificationClicked(5, launch)]", NativeSide.calls.toString());
    }

    @Test
    public void cancelRemovesOneAndCancelAllEveryScheduledOne() throws Exception
    {
        schedule(item, "a", 1000);
        schedule(item, "b", 2000);
        controller.pause();
        fire(1000);
        // Cancelling removes both the posted notification and the alarm for a, leaving only b's
        // alarm at 2000.
        item.cancelNotification("a");
        assertNull(notifications.getNotification("a".hashCode()));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(2000, alarms.getScheduledAlarms().get(0).getTriggerAtMs());

        // A different item instance cancels everything, so the alarms are not tied to the item
        // that set them.
        new NotificationManagerItem(10).cancelAllNotifications();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
