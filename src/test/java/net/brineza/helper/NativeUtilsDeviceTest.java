/*
 * Robolectric tests that drive the NativeUtils device calls against a launched VPlayActivity and
 * check both the platform side (window flags, started intents, written files, the vibrator,
 * permission requests) and the callbacks that the NativeSide stub records. Calls that need a
 * runtime permission are checked in two steps: the first call returns an empty result and asks for
 * the permission, then answerPermission feeds the platform's answer back through the activity so
 * the matching callback reaches the stub. Intents that the code starts are read from the activity
 * shadow, results for them come back with receiveResult, and idle runs the queued main-thread work
 * before the recorded calls are checked.
 */
package net.brineza.helper;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import net.brineza.RunningApp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowVibrator;

import stubs.engine.NativeSide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NativeUtilsDeviceTest extends RunningApp
{
    @Before
    public void forgetFileProviderRoots() throws Exception
    {
        // each test has its own app folders, which FileProvider would otherwise keep from the first
        ((Map<?, ?>) field(null, FileProvider.class, "sCache")).clear();
    }

    // the platform's answer to the permission request that NativeUtils made
    private void answerPermission(String permission, boolean grant)
    {
        // Takes only the latest request and expects the wanted permission as its first entry, so
        // this helper suits requests for a single permission.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        // Granting on the app shadow makes later permission checks succeed; a denial leaves the
        // permission ungranted.
        if (grant)
            shadowOf(app).grantPermissions(permission);
        // Sent through the activity, which hands it to VPlayHelper and on to the registered
        // listeners.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Lets the work posted in answer to the result run, so the engine callback is recorded
        // before the caller looks.
        idle();
    }

    @Test
    public void displaySleepStatusBarAndOrientation()
    {
        // False means the screen must stay on, so the keep-screen-on flag is set; true clears it
        // again.
        NativeUtils.setDisplaySleepEnabled(false);
        assertTrue(activity.getWindow().getDecorView().getKeepScreenOn());
        NativeUtils.setDisplaySleepEnabled(true);
        assertFalse(activity.getWindow().getDecorView().getKeepScreenOn());

        // 0.5 × 255 = 127.5 becomes alpha 127 over black, so the fraction is cut off, not rounded.
        NativeUtils.setStatusBarOpacity(0.5f);
        assertEquals(Color.argb(127, 0, 0, 0), activity.getWindow().getStatusBarColor());
        // Style 0 hides the status bar through the fullscreen window flag, and style 1 clears that
        // flag.
        NativeUtils.setStatusBarStyle(0);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        NativeUtils.setStatusBarStyle(1);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Checks only that some positive height comes back.
        assertTrue(NativeUtils.getStatusBarHeight() > 0);

        // The expected result for each value from -1 to 3, found at index value + 1; both -1 and 0
        // give unspecified here because the activity's manifest entry declares no orientation yet.
        int[] expected = {ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
                ActivityInfo.SCREEN_ORIENTATION_SENSOR, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE};
        for (int value = -1; value <= 3; value++) {
            NativeUtils.setPreferredScreenOrientation(value);
            assertEquals(expected[value + 1], activity.getRequestedOrientation());
        }
        // Gives the activity's manifest entry a landscape orientation, so value 0, which follows
        // the declared orientation, now gives landscape.
        ActivityInfo entry = shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity.getComponentName());
        entry.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(entry);
        NativeUtils.setPreferredScreenOrientation(0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void vibrateAndDeviceModel()
    {
        // The vibration lasts a fixed 300 ms.
        NativeUtils.vibrate();
        ShadowVibrator vibrator = shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());
        assertEquals(300, vibrator.getMilliseconds());
        // deviceModel returns the Build model set here.
        ShadowBuild.setModel("Handset 7");
        assertEquals("Handset 7", NativeUtils.deviceModel());
    }

    @Test
    public void phoneNumberAndCountry()
    {
        // The shadow telephony manager supplies the number and the SIM country that NativeUtils
        // reads.
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setLine1Number("+4912345");
        shadowOf(telephony).setSimCountryIso("de");

        // Without READ_PHONE_STATE the call returns an empty string at once; idle runs the posted
        // permission request before it is answered.
        assertEquals("", NativeUtils.getPhoneNumber(1));
        idle();
        answerPermission(Manifest.permission.READ_PHONE_STATE, true);
        // The grant reports request id 1 to the engine; later calls then return the number
        // directly.
        assertEquals("[phoneNumberPermissionGranted(1)]", NativeSide.calls.toString());
        assertEquals("+4912345", NativeUtils.getPhoneNumber(2));
        assertEquals("de", NativeUtils.getPhoneCountryIso());

        // Takes READ_PHONE_STATE out of the manifest's requested permissions: even though the
        // permission was granted, the number now comes back empty, so the manifest check alone is
        // enough to refuse.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.requestedPermissions = new String[] {Manifest.permission.VIBRATE};
        assertEquals("", NativeUtils.getPhoneNumber(3));
    }

    @Test
    public void openAppStartsAnInstalledLauncherOnly()
    {
        // Registers another package with a main launcher activity, which is what openApp looks up.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        android.content.ComponentName other = new android.content.ComponentName("org.other.app", "org.other.app.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, new android.content.IntentFilter(launcher.getAction()) {{
            addCategory(Intent.CATEGORY_LAUNCHER);
        }});
        // The installed package starts its launcher component and gives true; a package that isn't
        // installed gives false.
        assertTrue(NativeUtils.openApp("org.other.app"));
        assertEquals(other, shadowOf(activity).getNextStartedActivity().getComponent());
        assertFalse(NativeUtils.openApp("org.unknown.app"));
    }

    @Test
    public void openFileAndShare() throws Exception
    {
        // A file in the app's files folder is offered under the provider's files root, and the
        // started view intent grants read access to that content URI.
        File file = new File(app.getFilesDir(), "notes.txt");
        Files.write(file.toPath(), "x".getBytes());
        assertTrue(NativeUtils.openFile(file.getPath()));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.renvanex.nutsoonline.fileprovider/files/notes.txt", view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The two strings are joined with one space: "Hi" and "there" give "Hi there".
        NativeUtils.share("Hi", "there");
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Hi there", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void storeContactsHandsTheVCardToTheContactsApp() throws Exception
    {
        // The non-ASCII name checks that the card reaches the cache file unchanged as UTF-8.
        String vcard = "BEGIN:VCARD\nFN:J\u00f6rg Wei\u00df\nEND:VCARD\n";
        assertTrue(NativeUtils.storeContacts(4, vcard));
        assertEquals(vcard, new String(Files.readAllBytes(new File(app.getCacheDir(), "contacts.vcf").toPath()), StandardCharsets.UTF_8));
        // The contacts app is started for a result, with the cached file's content URI and the
        // vCard type.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("text/vcard", started.intent.getType());
        assertEquals("content://com.renvanex.nutsoonline.fileprovider/cache/contacts.vcf", started.intent.getData().toString());
        // A cancelled result still reports storeContactsFinished with request id 4.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("[storeContactsFinished(4)]", NativeSide.calls.toString());
    }

    // the device's contacts app, with two people
    public static class ContactsProvider extends ContentProvider
    {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
        {
            // Each row fills the caller's projection by position, so the rows only fit if
            // NativeUtils asks for three columns in this order; Ann's last value is 1 and Bob's is
            // 0.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor people = new MatrixCursor(projection);
                people.addRow(new Object[] {1, "Ann", 1});
                people.addRow(new Object[] {2, "Bob", 0});
                return people;
            }
            // Any other query is taken as the number lookup for one contact, whose id comes as the
            // first selection argument: id 1 gets two numbers, any other id none.
            MatrixCursor numbers = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
            if (selectionArgs[0].equals("1")) {
                numbers.addRow(new Object[] {"111"});
                numbers.addRow(new Object[] {"222"});
            }
            return numbers;
        }

        /**
         * Not used by the tests; these exist because ContentProvider declares them abstract.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Test
    public void contactsAskPermissionThenGiveNamesWithFirstOrAllNumbers()
    {
        // Registered under the contacts authority, so the NativeUtils queries reach this provider.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // Before the grant an empty array comes back and the permission is requested.
        assertEquals(0, NativeUtils.getContacts(5, false).length);
        idle();
        answerPermission(Manifest.permission.READ_CONTACTS, true);
        assertEquals("[contactsPermissionGranted(5)]", NativeSide.calls.toString());

        // With false each contact carries its first number in phoneNumber, or "" when it has none,
        // and phoneNumbers stays null.
        NativeUtils.Contact[] first = NativeUtils.getContacts(5, false);
        assertEquals("Ann", first[0].name);
        assertEquals("111", first[0].phoneNumber);
        assertNull(first[0].phoneNumbers);
        assertEquals("Bob", first[1].name);
        assertEquals("", first[1].phoneNumber);
        // With true every number goes into phoneNumbers and phoneNumber is left empty.
        NativeUtils.Contact[] all = NativeUtils.getContacts(5, true);
        assertArrayEquals(new String[] {"111", "222"}, all[0].phoneNumbers);
        assertEquals("", all[0].phoneNumber);
    }

    @Test
    public void cameraPictureAsksPermissionThenCapturesToAnOutputUri()
    {
        // Robolectric records a permission request as a started intent with the
        // request-permissions action, which is how this request is seen.
        NativeUtils.startCameraPicture(6);
        idle();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        answerPermission(Manifest.permission.CAMERA, true);

        // After the grant the capture intent starts with an output URI under the provider's
        // pictures root and a file name beginning with JPEG_.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.toString().startsWith("content://com.renvanex.nutsoonline.fileprovider/pictures/JPEG_"));
        // An OK result reports success with a file URL of the JPEG in the Pictures folder; the
        // pattern leaves the rest of the name open.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idle();
        String call = NativeSide.calls.get(0);
        assertTrue(call, call.matches("cameraImageCallback\\(6, true, file:///.*/Pictures/JPEG_.*\\.jpg\\)"));

        // The permission is already granted, so this time the capture starts straight away; a
        // cancelled capture reports false with an empty path.
        NativeUtils.startCameraPicture(7);
        idle();
        capture = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("cameraImageCallback(7, false, )", NativeSide.calls.get(1));
    }

    @Test
    public void resolvePhotoUriCopiesContentToJpegOnly() throws Exception
    {
        // A real 4 × 4 PNG written to the files folder, reachable under the provider's files root.
        File photo = new File(app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri content = Uri.parse("content://com.renvanex.nutsoonline.fileprovider/files/photo.png");
        File copy = new File(app.getCacheDir(), "copy.jpg");
        // A content URI is decoded, written as a JPEG to the given path, and that path is
        // returned.
        assertEquals(copy.getPath(), NativeUtils.resolvePhotoUri(content, copy.getPath()));
        assertTrue(copy.length() > 0);
        // A URI without the content scheme gives an empty string.
        assertEquals("", NativeUtils.resolvePhotoUri(Uri.parse("photo.png"), copy.getPath()));
        // content that is no image, which a device's decoder refuses
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        java.nio.file.Files.write(new File(app.getFilesDir(), "note.png").toPath(), "no image".getBytes());
        // A failed decode gives an empty string rather than an exception.
        assertEquals("", NativeUtils.resolvePhotoUri(Uri.parse("content://com.renvanex.nutsoonline.fileprovider/files/note.png"), copy.getPath()));
        // the provider can't open it
        assertEquals("", NativeUtils.resolvePhotoUri(Uri.parse("content://com.renvanex.nutsoonline.fileprovider/files/none.png"), copy.getPath()));
    }
}
