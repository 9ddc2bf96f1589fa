/*
 * Robolectric tests check that a plugin item receives the host activity's callbacks while it is
 * registered. Both tests construct a RecordingItem before the activity exists, so the item must
 * already be listening when the activity's create step runs. The first test then walks the
 * activity through back press, result, permissions, save, configuration, pause and stop, and
 * compares the recorded event string. The second test checks that a back press the item declines
 * ends the activity. Each test calls removeSelf and idles the main looper at the end, so the item
 * does not linger into other tests.
 */
package net.brineza.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import net.brineza.plugins.AbstractPluginItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PluginLifecycleTest
{
    /**
     * Item that appends one short text per callback to events, so a whole lifecycle can be
     * compared as one string.
     */
    static class RecordingItem extends AbstractPluginItem
    {
        /**
         * Kept in arrival order, and its toString form "[a, b]" is what the assertions compare
         * against.
         */
        final List<String> events = new ArrayList<String>();
        /**
         * Value returned from the back callback; the default false lets the activity handle the
         * press itself.
         */
        boolean handlesBack;

        RecordingItem()
        {
            super(7);
        }

        @Override public void onPluginCreate(Bundle state) { events.add("create"); }
        @Override public void onPluginStart() { events.add("start"); }
        @Override public void onPluginResume() { events.add("resume"); }
        @Override public void onPluginPause() { events.add("pause"); }
        @Override public void onPluginStop() { events.add("stop"); }
        @Override public void onPluginDestroy() { events.add("destroy"); }
        @Override public boolean onPluginBackPressed() { events.add("back"); return handlesBack; }
        /**
         * Joins request code, result code and the "x" extra; with 5, RESULT_OK (-1) and "y" this
         * gives "result 5 -1 y".
         */
        @Override public void onPluginActivityResult(int request, int result, Intent data) { events.add("result " + request + " " + result + " " + data.getStringExtra("x")); }
        @Override public void onPluginRequestPermissionsResult(int request, String[] permissions, int[] grants) { events.add("permissions " + request + " " + permissions[0] + " " + grants[0]); }
        @Override public void onSaveInstanceState(Bundle out) { events.add("save"); }
        @Override public void onPluginConfigurationChanged(Configuration config) { events.add("configuration " + config.orientation); }
    }

    @Test
    public void activityEventsReachRegisteredItemsUntilTheyRemoveThemselves()
    {
        RecordingItem item = new RecordingItem();
        ActivityController<VPlayActivity> controller = Robolectric.buildActivity(VPlayActivity.class).setup();
        VPlayActivity activity = controller.get();
        assertTrue(activity.isVisible());

        // Claiming the back press must keep the activity from finishing.
        item.handlesBack = true;
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        Intent request = new Intent(Intent.ACTION_PICK);
        activity.startActivityForResult(request, 5);
        // Delivers the result through the shadow as if the picked activity had returned, carrying
        // the extra x=y.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("x", "y"));
        activity.onRequestPermissionsResult(6, new String[] {"p"}, new int[] {0});
        controller.saveInstanceState(new Bundle());
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // ORIENTATION_LANDSCAPE is 2, which is why the expected list holds "configuration 2".
        controller.configurationChange(landscape);
        controller.pause().stop();
        assertFalse(activity.isVisible());

        // The looper is idled before destroy so that any work queued by removeSelf has run; the
        // expected list ends at "stop" with no "destroy".
        item.removeSelf();
        shadowOf(Looper.getMainLooper()).idle();
        controller.destroy();

        // create, start and resume come from setup(); save precedes configuration because
        // saveInstanceState is called first.
        assertEquals("[create, start, resume, back, result 5 -1 y, permissions 6 p 0, save, configuration 2, pause, stop]",
                item.events.toString());
    }

    @Test
    public void backPressNotHandledByAnyItemFinishesTheActivity()
    {
        RecordingItem item = new RecordingItem();
        VPlayActivity activity = Robolectric.buildActivity(VPlayActivity.class).setup().get();
        // handlesBack is still false here, so the item records "back" but declines the press.
        activity.onBackPressed();
        assertTrue(item.events.contains("back"));
        assertTrue(activity.isFinishing());
        // Unregisters the item so it does not receive callbacks in later tests.
        item.removeSelf();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
