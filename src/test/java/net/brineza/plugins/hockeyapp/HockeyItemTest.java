package net.brineza.plugins.hockeyapp;

import net.brineza.RunningApp;
import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class HockeyItemTest extends RunningApp
{
    private static final String APP_ID = "0123456789abcdef0123456789abcdef";

    private static Object crashAppId() throws Exception
    {
        return field(null, CrashManager.class, "identifier");
    }

    private static Object updateCheck() throws Exception
    {
        return field(null, UpdateManager.class, "updateTask");
    }

    private static void forgetCrashAppId() throws Exception
    {
        java.lang.reflect.Field identifier = CrashManager.class.getDeclaredField("identifier");
        identifier.setAccessible(true);
        identifier.set(null, null);
    }

    @Test
    public void registersCrashAndUpdateManagersUnlessDisabledAndFollowsTheActivity() throws Exception
    {
        UpdateManager.unregister();
        forgetCrashAppId();
        new HockeyItem(1, APP_ID, true, true);
        idle();
        assertNull(crashAppId());
        assertNull(updateCheck());

        HockeyItem item = new HockeyItem(2, APP_ID, false, false);
        idle();
        assertEquals(APP_ID, crashAppId());
        assertNotNull(updateCheck());

        controller.pause();
        assertNull(updateCheck());
        forgetCrashAppId();
        controller.resume();
        assertEquals(APP_ID, crashAppId());

        item.showUpdateView();
        idle();
        assertFalse((Boolean) field(updateCheck(), updateCheck().getClass(), "mIsDialogRequired"));
    }
}
