// Stand-in for the native engine starting the app: launches the manifest's launcher activity under
// Robolectric, makes one call into the project (a message box through NativeUtils), answers it OK
// and prints the engine calls that came back. Run it with the README's start command.
package stubs.engine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import net.brineza.helper.NativeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void start() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("launching " + launch.getComponent().getClassName());
        Class<?> activityClass = Class.forName(launch.getComponent().getClassName());
        Robolectric.buildActivity(activityClass.asSubclass(android.app.Activity.class), launch).setup();

        NativeUtils.displayMessageBox(1, "Start", "The app runs.", 1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("message box shown: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("engine calls: " + NativeSide.calls);
    }
}
