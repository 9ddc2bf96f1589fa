/*
 * Bridges calls from the Qt native side to Android platform features: system dialogs, status bar
 * and screen orientation, vibration, sharing, contacts, phone details, camera capture and opening
 * files or apps. Most dialog and window methods post their work to the UI thread and return at
 * once. They report the outcome later through the private native callbacks at the end, passing the
 * caller's reference value back unchanged so the native side can match each answer to its request.
 * Work that needs another activity or a runtime permission registers a listener with VPlayHelper
 * and then starts the activity or request with one of the request codes; the listener removes
 * itself once its code arrives. Permission requests from several methods share one pending set,
 * which is flushed in a single batch on the main looper.
 */
package net.brineza.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.brineza.plugins.IPluginActivity;
import net.brineza.support.AlertDialogBuilderAdapter;

import org.qtproject.qt5.android.QtNative;
import org.qtproject.qt5.android.bindings.QtActivity;

/**
 * Native Java backend for NativeUtils, handles showing system message boxes as well as other platform-specific stuff
 *
 */
public class NativeUtils {

    /**
     * setPreferredScreenOrientation accepts these values and toNativeOrientation maps them to
     * ActivityInfo constants; any other number falls into the default branch there.
     */
    private static final int SCREEN_ORIENTATION_UNSPECIFIED = -1;
    private static final int SCREEN_ORIENTATION_DEFAULT = 0;
    private static final int SCREEN_ORIENTATION_SENSOR = 1;
    private static final int SCREEN_ORIENTATION_PORTRAIT = 2;
    private static final int SCREEN_ORIENTATION_LANDSCAPE = 3;

    // request codes used by methods in this class
    private static final int REQUEST_IMAGE = 234;
    /**
     * Request codes let the shared activity-result and permission-result listeners pick out their
     * own answers. REQUEST_PERMISSION is used for every permission request, so each permission
     * listener re-checks the exact permission it needs instead of reading grantResults.
     */
    private static final int REQUEST_PERMISSION = 235;
    private static final int REQUEST_IMPORT_CONTACT = 236;

    // list of all requested permissions
    private static final Set<String> m_requestPermissions = new HashSet<String>();

    // routine to set sleep mode
    public static void setDisplaySleepEnabled(boolean enabled) {
        // keepScreenOn is set to the inverse of enabled: allowing sleep turns keep-screen-on off,
        // and disabling sleep keeps the screen lit while this window is shown.
        final Activity activity = Utils.getQtActivity();
        // apply changes in the GUI thread
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // When the window or its decor view is absent, the change is skipped without
                // error.
                if (activity.getWindow() != null && activity.getWindow().getDecorView() != null)
                    activity.getWindow().getDecorView().setKeepScreenOn(!enabled);
            }
        });
    }

    /* routine to change the opacity of the black status bar background
     * only available on Android >= 5.0
     */
    public static void setStatusBarOpacity(final float opacity) {
        // Does nothing unless the current activity is a QtActivity.
        if (QtNative.activity() instanceof QtActivity) {
            QtNative.activity().runOnUiThread(new Runnable() {
                public void run() {
                    Window w = QtNative.activity().getWindow();
                    int opacityNormalized = 0;

                    // Below API 21 the window has no status bar color setter, so the runnable does
                    // nothing there.
                    if (Build.VERSION.SDK_INT >= 21) {
                        // normalizeOpacity
                        opacityNormalized = (int) (opacity * 255.0f);
                        // The float is scaled to an alpha byte and clamped. For example, 0.5 gives
                        // (int)127.5 = 127, 1.2 gives 306 which clamps to 255, and -0.1 gives -25
                        // which clamps to 0.
                        if (opacityNormalized < 0)
                            opacityNormalized = 0;
                        else if (opacityNormalized > 255)
                            opacityNormalized = 255;

                        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the window to paint
                        // the color set on the next line. The color is always black; only its
                        // alpha varies.
                        w.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        w.setStatusBarColor(Color.argb(opacityNormalized, 0, 0, 0));
                    }
                }
            });
        }
    }

    // function to display a MessageDialog
    public static void displayMessageBox(final long reference, final String title, final String description, final int buttons) {
        // The dialog is built on the UI thread, so this method returns before the user answers;
        // the result arrives later through messageBoxCallback.
        Utils.getQtActivity().runOnUiThread(new Runnable() {
            public void run() {
                AlertDialogBuilderAdapter alertDialogBuilder = Utils.getAlertDialogBuilder();

                // An empty title or description is simply not set on the builder.
                if (title.length() > 0) {
                    alertDialogBuilder.setTitle(title);
                }
                if (description.length() > 0) {
                    alertDialogBuilder.setMessage(description);
                }

                // The OK button is always present and reports true. Both the optional Cancel
                // button and a dismissal report false.
                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int button) {
                        messageBoxCallback(reference, true);
                    }
                });
                // 2 requests an additional cancel button
                if (buttons == 2) {
                    alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int button) {
                            messageBoxCallback(reference, false);
                        }
                    });
                }
                // Back press or a tap outside the dialog triggers this listener. It reports the
                // same false result as Cancel, so the user can still decline when buttons is not
                // 2.
                alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        messageBoxCallback(reference, false);
                    }
                });
                Dialog dialog = alertDialogBuilder.create();
                dialog.show();
            }
        });
    }

    // function to display a AlertDialog
    public static void displayAlertDialog(final long reference, final String title, final String description, final String okButtonTitle, final String cancelButtonTitle) {
        // Like displayMessageBox, this only posts the dialog and returns; the answer comes later
        // through alertDialogCallback.
        Utils.getQtActivity().runOnUiThread(new Runnable() {
            public void run() {
                AlertDialogBuilderAdapter alertDialogBuilder = Utils.getAlertDialogBuilder();

                if (title.length() > 0) {
                    alertDialogBuilder.setTitle(title);
                }
                if (description.length() > 0) {
                    alertDialogBuilder.setMessage(description);
                }

                // An empty okButtonTitle falls back to the label OK, so a positive button is
                // always shown. The negative button appears only when cancelButtonTitle is
                // non-empty.
                if (okButtonTitle.length() > 0) {

                    alertDialogBuilder.setPositiveButton(okButtonTitle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int button) {
                            alertDialogCallback(reference, true);
                        }
                    });
                } else {
                    alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int button) {
                            alertDialogCallback(reference, true);
                        }
                    });

                }

                if (cancelButtonTitle.length() > 0) {
                    alertDialogBuilder.setNegativeButton(cancelButtonTitle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int button) {
                            alertDialogCallback(reference, false);
                        }
                    });
                }
                // Dismissal without a button still calls back with false. When no cancel title was
                // given, this is the only negative path.
                alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        alertDialogCallback(reference, false);
                    }
                });
                Dialog dialog = alertDialogBuilder.create();
                dialog.show();
            }
        });
    }

    // function to display a TextInputDialog
    public static void displayTextInput(final long reference, final String title, final String description, final String placeholder,
                                        final String text, final String okButtonTitle, final String cancelButtonTitle) {
        Utils.getQtActivity().runOnUiThread(new Runnable() {
            public void run() {
                AlertDialogBuilderAdapter alertDialogBuilder = Utils.getAlertDialogBuilder();
                if (title.length() > 0) {
                    alertDialogBuilder.setTitle(title);
                }
                if (description.length() > 0) {
                    alertDialogBuilder.setMessage(description);
                }

                // placeholder becomes the field's hint, shown while the field is empty, and text
                // pre-fills the field.
                final EditText input = new EditText(Utils.getThemedContext());
                if (placeholder.length() > 0) {
                    input.setHint(placeholder);
                }
                if (text.length() > 0) {
                    input.setText(text);
                }
                alertDialogBuilder.setView(input);

                // Unlike displayAlertDialog, both buttons are always shown here; empty titles fall
                // back to OK and Cancel.
                String okButtonText = "OK";
                String cancelButtonText = "Cancel";

                if (okButtonTitle.length() > 0) {
                    okButtonText = okButtonTitle;
                }

                if (cancelButtonTitle.length() > 0) {
                    cancelButtonText = cancelButtonTitle;
                }

                alertDialogBuilder.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int button) {
                        // The text is read when the button is pressed, so it holds whatever the
                        // user typed, which may be an empty string.
                        String inputText = input.getText().toString();
                        textInputCallback(reference, true, inputText);
                    }
                });
                alertDialogBuilder.setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int button) {
                        // Cancel and dismissal both pass null rather than an empty string, so a
                        // cancelled dialog can be told apart from confirmed empty input.
                        textInputCallback(reference, false, null);
                    }
                });
                alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        textInputCallback(reference, false, null);
                    }
                });
                alertDialogBuilder.create().show();
            }
        });
    }

    // function to display an AlertSheet
    public static void displayAlertSheet(final long reference, final String title, final String[] items, final boolean cancelable) {
        Utils.getQtActivity().runOnUiThread(new Runnable() {
            public void run() {
                AlertDialogBuilderAdapter alertDialogBuilder = Utils.getAlertDialogBuilder();

                if (title.length() > 0) {
                    alertDialogBuilder.setTitle(title);
                }
                // The array is copied into a list and then back into a CharSequence array. A null
                // items array makes Arrays.asList throw here.
                List<String> itemsList = new ArrayList<String>(Arrays.asList(items));
                // With cancelable false, back press and outside taps do not dismiss the sheet, so
                // the -1 callback below does not fire from them.
                alertDialogBuilder.setCancelable(cancelable);

                alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        // -1 marks a dismissal without a choice, distinct from every valid index,
                        // which starts at 0.
                        alertSheetCallback(reference, -1);
                    }
                });
                CharSequence charItems[] = itemsList.toArray(new String[itemsList.size()]);
                // With no items the sheet shows only its title and has no click listener; any
                // answer then comes only from cancelling.
                if (charItems.length > 0) {
                    alertDialogBuilder.setItems(charItems, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int itemIndex) {
                            // itemIndex is the position in items; tapping the second entry reports
                            // 1.
                            alertSheetCallback(reference, itemIndex);
                        }
                    });
                }
                alertDialogBuilder.create().show();
            }
        });
    }

    // the call to display a DatePicker
    public static void displayDatePicker(final long reference, final Date date, final Date minimumDate, final Date maximumDate) {
        final Activity activity = Utils.getQtActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Calendar calendar = Calendar.getInstance();
                // A null date opens the picker on the current day. Otherwise the picker starts on
                // the given date's year, month and day in the default time zone.
                if(date != null) {
                    calendar.setTime(date);
                }else{
                    calendar.setTime(new Date());
                }
                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based and DatePickerDialog uses the same convention, so
                // January goes in as 0. The native side receives that zero-based month unchanged.
                int month = calendar.get(Calendar.MONTH);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(Utils.getThemedContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        datePickerCallback(reference, true, year, monthOfYear, dayOfMonth);
                    }
                }, year, month, dayOfMonth);
                // Both bounds are optional. Each given Date is converted to milliseconds since the
                // epoch, the unit the DatePicker range setters take.
                if(minimumDate != null) {
                    dialog.getDatePicker().setMinDate(minimumDate.getTime());
                }
                if(maximumDate != null) {
                    dialog.getDatePicker().setMaxDate(maximumDate.getTime());
                }
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                      // A cancelled picker reports confirmed false with zero for year, month and
                      // day, so those values mean nothing unless confirmed is true.
                      datePickerCallback(reference, false, 0, 0, 0);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Vibrates once for 300 milliseconds. Unlike the dialog methods, it runs on the caller's
     * thread.
     */
    public static void vibrate() {
        ((Vibrator) Utils.getQtActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
    }

    /**
     * A style greater than 0 shows the status bar and lets the layout extend beneath it; 0 or
     * below hides it by making the window fullscreen. Both branches act on the UI thread, and only
     * when the activity is a QtActivity.
     */
    public static void setStatusBarStyle(int style) {
        if (QtNative.activity() instanceof QtActivity) {
            if(style > 0) {
                QtNative.activity().runOnUiThread(new Runnable() {
                    public void run() {
                        Window w = QtNative.activity().getWindow();
                        w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        // LAYOUT_FULLSCREEN together with LAYOUT_STABLE lets content draw under
                        // the visible status bar while keeping the layout insets stable.
                        if(Build.VERSION.SDK_INT >= 11) {
                            View view = w.getDecorView();
                            int visibleStatus = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                            view.setSystemUiVisibility(visibleStatus);
                        }
                        // Clearing the translucent-status flag keeps the system from drawing its
                        // own translucent overlay on the bar.
                        w.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    }
                });
            } else {
                QtNative.activity().runOnUiThread(new Runnable() {
                    public void run() {
                        Window w = QtNative.activity().getWindow();
                        w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                });
            }
        }
    }

    /**
     * This call is not posted to the UI thread. The value is translated first; for example, 3
     * becomes SCREEN_ORIENTATION_SENSOR_LANDSCAPE.
     */
    public static void setPreferredScreenOrientation(final int preferredScreenOrientation){
        Utils.getQtActivity().setRequestedOrientation(toNativeOrientation(preferredScreenOrientation));
    }

    // maps the orientation constants of this class to the ActivityInfo ones, unknown values use the default orientation
    private static int toNativeOrientation(int preferredScreenOrientation) {
        int nativeOrientation;
        // Unknown values share the DEFAULT branch, so 7 is handled like 0. A VPlayActivity
        // supplies its own default orientation; any other activity gets UNSPECIFIED, which leaves
        // the choice to the system.
        switch (preferredScreenOrientation) {
        case SCREEN_ORIENTATION_DEFAULT:
        default:
            Activity activity = Utils.getQtActivity();
            if (activity instanceof VPlayActivity) {
                nativeOrientation = ((VPlayActivity) activity).getDefaultOrientation();
            } else {
                nativeOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            }
            break;
        case SCREEN_ORIENTATION_SENSOR:
            nativeOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
            break;
        case SCREEN_ORIENTATION_PORTRAIT:
            // Portrait and landscape map to the sensor variants, so the screen can still turn 180
            // degrees within the chosen orientation.
            nativeOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            break;
        case SCREEN_ORIENTATION_LANDSCAPE:
            nativeOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            break;
        case SCREEN_ORIENTATION_UNSPECIFIED:
            nativeOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            break;
        }
        return nativeOrientation;
    }

    // routine to get the status bar height in pixels
    public static int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name. The result stays 0 below
        // API 11 or when the resource is not found, because getIdentifier returns 0 for unknown
        // names.
        int result = 0;
        if(Build.VERSION.SDK_INT >= 11) {
            int resourceId = QtNative.activity().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if(resourceId > 0) {
                result = QtNative.activity().getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }
    /**
     * Title and message are joined with one space into a single EXTRA_TEXT, so Hello and World
     * become "Hello World"; an empty title leaves a leading space. Nothing happens when there is
     * no activity.
     */
    static public void share(String title, String message) {
        if(QtNative.activity() != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, title + " " + message);
            sendIntent.setType("text/plain");
            QtNative.activity().startActivity(sendIntent);
        }
    }
    /**
     * Returns the model string the device reports through Build.MODEL.
     */
    static public String deviceModel() {
        return android.os.Build.MODEL;
    }

    // store contacts
    static public boolean storeContacts(final long reference, String vcard) {
        // Returns false when there is no activity or when any step before launching the viewer
        // fails, and true once the viewer has been started. Completion is reported separately
        // through storeContactsFinished.
        boolean result = false;
        if(QtNative.activity() != null) {
            File vcf;
            try {
                vcf = new File(Utils.getQtActivity().getCacheDir(), "contacts.vcf");
                // vCard text is UTF-8, so letters outside ASCII are kept. The file has a
                // fixed name in the cache directory, so each call overwrites the previous vCard.
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(vcf), "UTF-8"));
                bw.write(vcard);
                bw.close();
            } catch (Exception e) {
                return result;
            }

            Uri uri;
            // The authority is the package name plus .fileprovider, so the manifest needs a
            // FileProvider with exactly that authority whose paths cover the cache directory.
            final String packageName = Utils.getQtActivity().getApplicationInfo().packageName;
            // FileProvider throws IllegalArgumentException when the file lies outside its
            // configured paths. The log messages tie other exceptions to a missing provider
            // declaration.
            try {
                uri = FileProvider.getUriForFile(Utils.getQtActivity(), packageName + ".fileprovider", vcf);
            } catch(IllegalArgumentException e) {
                // it is OK to only print the warning here only
                Log.w("NativeUtils", "nativeUtils.storeContacts() requires to add <cache-path name=\"cache\" path=\".\"/> tag " +
                        "in android/res/xml/file_paths.xml since Android 7.0. See https://docs.example/doc/nativeutils/#storeContacts-method for more details.");
                return result;
            } catch(Exception e) {
                // it is OK to only print the warning here only
                Log.w("NativeUtils", "nativeUtils.storeContacts() requires to add a <provider> tag in AndroidManifest since Android 7.0. " +
                        "See https://docs.example/doc/nativeutils/#storeContacts-method for more details.");
                return result;
            }
            // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI, and the
            // text/vcard type steers the intent to an app that handles contacts.
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .setDataAndType(uri, "text/vcard");

            // The listener reacts to REQUEST_IMPORT_CONTACT whatever resultCode comes back.
            // storeContactsFinished therefore only signals that the viewer returned, not that
            // contacts were saved. The listener then unregisters itself.
            VPlayHelper.getInstance().addPluginActivityListener(new IPluginActivityAdapter() {
                @Override
                public void onPluginActivityResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode == REQUEST_IMPORT_CONTACT) {
                        storeContactsFinished(reference);
                        removeSelf();
                    }
                }
            });
            // The listener is registered before the activity starts, so it is in place when the
            // result is delivered.
            Utils.getQtActivity().startActivityForResult(intent, REQUEST_IMPORT_CONTACT);
            return true;
        }
        return false;
    }

    // get contacts
    static public Contact []getContacts(long reference, boolean returnAllNumbers) {
        // There are three outcomes. If the manifest lacks READ_CONTACTS, the method logs and
        // returns an empty array. If the runtime permission is not yet granted, it starts a
        // request and returns empty; contactsPermissionGranted fires later if the user allows it.
        // Otherwise contacts are read synchronously.
        Contact []outputArray = new Contact[0];
        if (!Utils.hasPermissionInManifest(android.Manifest.permission.READ_CONTACTS)) {
            Log.w("NativeUtils", "nativeUtils.contacts requires <uses-permission android:name=\"android.permission.READ_CONTACTS\"/> in AndroidManifest.xml.");
        } else if(checkAndRequestPermission(new String[]{android.Manifest.permission.READ_CONTACTS}, new IPluginActivityAdapter() {
            @Override
            public void onPluginRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The callback re-checks READ_CONTACTS itself and removes itself on any
            // REQUEST_PERMISSION result, granted or not.
            if (requestCode == REQUEST_PERMISSION) {
                if (ContextCompat.checkSelfPermission(Utils.getQtActivity(), android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    contactsPermissionGranted(reference);
                } else {
                    Log.w("NativeUtils", "nativeUtils.contacts: User denied contacts permission, cannot read contacts.");
                }
                removeSelf();
            }
            }
        })) {
            ContentResolver cr = Utils.getQtActivity().getContentResolver();
            String sortOrder = ContactsContract.Contacts.DISPLAY_NAME;
            // Only the id, display name and has-phone flag are fetched, sorted by display name.
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER}, null, null, sortOrder);
            if(cur == null) {
                return new Contact[0];
            } else {
                // The array is sized from the cursor count up front and filled in cursor order,
                // one Contact per row.
                outputArray = new NativeUtils.Contact[cur.getCount()];
                int i = 0;
                while (cur.moveToNext()) {
                    Contact entry = new Contact();
                    entry.name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    int contactId = cur.getInt(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    // Phone numbers come from a second query per contact, filtered by CONTACT_ID,
                    // and only when the has-phone flag is positive.
                    if (cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, null);
                        if (pCur != null) {
                            // With returnAllNumbers false, only the first phone row is kept in
                            // phoneNumber and the loop breaks. With true, every row goes into
                            // phoneNumbers in order; three rows fill indexes 0 to 2 while
                            // phoneNumber stays empty.
                            if (returnAllNumbers) {
                                // pre-allocate space for all numbers of this contact
                                entry.phoneNumbers = new String[pCur.getCount()];
                            }
                            int k = 0;
                            while (pCur.moveToNext()) {
                                if(!returnAllNumbers) {
                                    entry.phoneNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    break;
                                }
                                entry.phoneNumbers[k] = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                k++;
                            }
                            // Each per-contact cursor is closed before the next contact is read.
                            pCur.close();
                        }
                    }
                    outputArray[i] = entry;
                    i++;
                }
                cur.close();
            }
        } else {
            // This branch is reached when the permission is not yet granted; a request may already
            // be pending.
            return new Contact[0];
        }
        return outputArray;
    }

    /**
     * Plain data holder returned to the native side. name and phoneNumber default to empty
     * strings, phoneNumbers stays null unless getContacts fills it, and getContacts never fills
     * imageData.
     */
    public static class Contact {
        public String name = "";
        public String phoneNumber =  "";
        public String[] phoneNumbers;
        public byte[] imageData = null;
    }

    /**
     * The lint warning is suppressed because getLine1Number is reached only after
     * checkAndRequestPermission has reported READ_PHONE_STATE as granted.
     */
    @SuppressLint("MissingPermission")
    static public String getPhoneNumber(final long reference) {
        // Returns an empty string unless READ_PHONE_STATE is declared and already granted. If a
        // runtime request had to be made, phoneNumberPermissionGranted fires later when the user
        // allows it.
        String phonenumber = "";
        if(!Utils.hasPermissionInManifest(android.Manifest.permission.READ_PHONE_STATE)) {
            Log.w("NativeUtils", "nativeUtils.phoneNumber requires <uses-permission android:name=\"android.permission.READ_PHONE_STATE\"/> in AndroidManifest.xml.");
        } else if(checkAndRequestPermission(new String[] {android.Manifest.permission.READ_PHONE_STATE}, new IPluginActivityAdapter() {
            @Override
            public void onPluginRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == REQUEST_PERMISSION) {
                if (ContextCompat.checkSelfPermission(Utils.getQtActivity(), android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                phoneNumberPermissionGranted(reference);
            }
                removeSelf();
            }
            }
        })) {
            TelephonyManager telephonyManager = (TelephonyManager) Utils.getQtActivity().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null)
                phonenumber = telephonyManager.getLine1Number();
            else
                Log.w("NativeUtils", "nativeUtils.phoneNumber: TelephonyManager not available, cannot read phone number.");
        } else {
            // This branch is also taken while a request is still pending, since
            // checkAndRequestPermission returns false until the permission is granted.
            Log.w("NativeUtils", "nativeUtils.phoneNumber: User denied phone state permission, cannot read phone number.");
        }
        return phonenumber;
    }


    /**
     * Returns the SIM's country code as TelephonyManager reports it; no permission check is done
     * here.
     */
    static public String getPhoneCountryIso() {
        TelephonyManager tm = (TelephonyManager) Utils.getQtActivity().getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimCountryIso();
    }

    static public boolean openApp(String packageName) {
        boolean result = false;
        if(QtNative.activity() != null) {
            // getLaunchIntentForPackage yields null when the package is not installed or has no
            // launcher entry, and openApp then returns false.
            Intent launchIntent = QtNative.activity().getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                QtNative.activity().startActivity(launchIntent);
                result = true;
            }
        }
        return result;
    }

    // copies the photo behind the given content uri to filePath as JPEG, returns an empty string on failure
    static public String resolvePhotoUri(Object photoUri, String filePath) {
        // photoUri arrives as Object and is cast, so an argument that is not a Uri fails with
        // ClassCastException.
        Uri uri = (Uri)photoUri;

        // A URI with no authority yields an empty string. Otherwise the content is decoded and
        // re-encoded into filePath, which is then returned.
        if (uri.getAuthority() != null) {
            Bitmap bmp = null;
            InputStream in = null;
            FileOutputStream fos = null;
            try {
                in = Utils.getQtActivity().getContentResolver().openInputStream(uri);
                bmp = BitmapFactory.decodeStream(in);
                // null when the content is not an image
                if (bmp == null) return "";
                fos = new FileOutputStream(filePath);
                // The image is re-encoded as JPEG at quality 80 whatever its source format,
                // replacing any file already at filePath.
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return "";
            } finally {
                // The finally block closes both streams on every path, including the early returns
                // for undecodable content and missing files; errors while closing are only
                // printed.
                try {
                    if (in != null) in.close();
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return filePath;
        }
        return "";
    }

    private static File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // The file goes into the app-specific external Pictures directory. createTempFile inserts
        // a unique part between prefix and suffix, so a name is JPEG_, a yyyyMMdd_HHmmss stamp, an
        // underscore, digits and .jpg.
        File storageDir = Utils.getQtActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }

    /**
     * Creates the destination file, wraps it in a URI, registers a listener, checks the camera
     * permission and then launches the camera with that URI as output. The outcome reaches the
     * native side only through cameraImageCallback.
     */
    public static void startCameraPicture(final long reference) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoURI = null;

        try {
            final File destinationFile = createImageFile();

            String packageName = Utils.getQtActivity().getApplicationInfo().packageName;
            try {
                // A plain file URI is used only for apps targeting below Android 7.0 (N). For
                // newer targets photoURI stays null and the capture ends with a false callback.
                photoURI = FileProvider.getUriForFile(Utils.getQtActivity(), packageName + ".fileprovider", destinationFile);
            } catch (Exception e) {
                // android 7.0 or higher requires the usage of FileProvider class if the app target SDK version is >= 24
                try {
                    if(Utils.getQtActivity().getPackageManager().getApplicationInfo(packageName, 0).targetSdkVersion < Build.VERSION_CODES.N)
                        photoURI = Uri.fromFile(destinationFile);
                    else
                        Log.w("NativeUtils", "displayCameraPicker() requires to add a <provider> tag in AndroidManifest since Android 7.0.");
                } catch (PackageManager.NameNotFoundException e1) {
                    // ignore
                }
            }

            if(photoURI == null) {
                cameraImageCallback(reference, false, "");
                return;
            }

            // One listener handles both the camera result and any permission result. It is added
            // before the permission check so that either answer finds it.
            VPlayHelper.getInstance().addPluginActivityListener(new IPluginActivityAdapter() {
                @Override
                public void onPluginActivityResult(int requestCode, int resultCode, Intent data) {
                    // Other results pass by; the listener waits for the camera's.
                    if (requestCode == REQUEST_IMAGE) {
                        // On success the reported path is the file URI of the destination file,
                        // even though the camera received the provider URI.
                        if(resultCode == Activity.RESULT_OK)
                            cameraImageCallback(reference, true, Uri.fromFile(destinationFile).toString());
                        else
                            cameraImageCallback(reference, false, "");
                        removeSelf();
                    }
                }

                @Override
                public void onPluginRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
                    // The listener unregisters itself on any permission result before checking the
                    // code. If CAMERA was granted, startCameraPicture is posted through a Handler
                    // on the looper of the thread delivering the result and runs again from the
                    // start, with a new file and a new listener.
                    removeSelf();
                    if (requestCode == REQUEST_PERMISSION) {
                        // check granted camera permission
                        if (ContextCompat.checkSelfPermission(Utils.getQtActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            new Handler().post(new Runnable() {
                                public void run() {
                                    startCameraPicture(reference);
                                }
                            });
                        } else {
                            Log.w("NativeUtils","CAMERA permission denied - can't use NativeUtils.displayCameraPicker()");
                        }
                    }
                }
            });

            // The runtime check runs only when CAMERA is declared in the manifest; without the
            // declaration the camera intent is launched directly. If the permission is still
            // missing, the method returns and the listener above resumes the flow.
            if(Utils.hasPermissionInManifest(Manifest.permission.CAMERA) && !checkAndRequestPermission(new String[]{Manifest.permission.CAMERA}, null)) {
                return;
            }

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            Utils.getQtActivity().startActivityForResult(takePictureIntent, REQUEST_IMAGE);
        } catch (IOException e) {
            // Failing to create the destination file ends in a false callback, the same as a
            // missing URI.
            e.printStackTrace();
            cameraImageCallback(reference, false, "");
        }
    }

    // check if given permissions were already granted, if not, request permission from the user
    private static boolean checkAndRequestPermission(final String [] permissions, IPluginActivity pluginActivityAdapter) {
        // check if the permission was already granted
        boolean granted = true;
        // One missing permission makes granted false. For example, checking CAMERA and
        // READ_CONTACTS with only CAMERA granted returns false and requests both.
        for(String permission : permissions) {
            if (ContextCompat.checkSelfPermission(Utils.getQtActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }

        // Below API 23 nothing is requested and false is returned. The listener is registered only
        // when a request is actually sent.
        if(!granted) {
            // permissions can only be requested at runtime on Android 6.0 or higher
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (null != pluginActivityAdapter) {
                    VPlayHelper.getInstance().addPluginActivityListener(pluginActivityAdapter);
                }
                requestPermissions(permissions);
            }
        }
        return granted;
    }

    // request permissions from the UI thread
    private static void requestPermissions(String [] permissions) {
        // add all permissions; the set is shared with the UI thread's runnable, so both lock it
        synchronized (m_requestPermissions) {
            // The set is a HashSet, so duplicates collapse: two calls asking for CAMERA within the
            // delay produce one entry.
            m_requestPermissions.addAll(Arrays.asList(permissions));
        }
        // post a runnable to the UI thread, this allows us to bundle all requests together
        Handler handler = new Handler(Looper.getMainLooper());
        // The 100 ms delay lets calls made close together land in the same set. The first runnable
        // to run sends them all with REQUEST_PERMISSION and clears the set; later runnables find
        // it empty and do nothing.
        handler.postDelayed(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void run() {
                // skip if an earlier runnable already requested the pending permissions
                synchronized (m_requestPermissions) {
                    if(!m_requestPermissions.isEmpty()) {
                        // Activity.requestPermissions exists only from API 23, hence the TargetApi
                        // annotation. In this class, requestPermissions is reached only from
                        // inside the API 23 check.
                        Utils.getQtActivity().requestPermissions(m_requestPermissions.toArray(new String[m_requestPermissions.size()]), REQUEST_PERMISSION);
                        m_requestPermissions.clear();
                    }
                }
            }
        }, 100);
    }
    static public boolean openFile(String fileName) {
        boolean result = false;
        File file = new File(fileName);
        Uri data = null;

        Activity activity = Utils.getQtActivity();
        String packageName = activity.getPackageName();
        try {
            // Resolves the path the same way startCameraPicture does: FileProvider first, then a
            // plain file URI only for targets below Android 7.0.
            data = FileProvider.getUriForFile(activity, packageName + ".fileprovider", file);
        } catch (Exception e) {
            // android 7.0 or higher requires the usage of FileProvider class if the app target SDK version is >= 24
            try {
                if(activity.getPackageManager().getApplicationInfo(packageName, 0).targetSdkVersion < Build.VERSION_CODES.N)
                    data = Uri.fromFile(file);
                else
                    Log.w("NativeUtils", "openUrl() for files requires to add a <provider> tag in AndroidManifest since Android 7.0.");
            } catch (PackageManager.NameNotFoundException e1) {
                // ignore
            }
        }
        // Returns false without starting anything when no URI could be built.
        if(data == null) return false;

        try {
            Log.d("NativeUtils", "Opening file with URI: " + data);
            // No MIME type is set, so the receiving app is chosen from the URI alone. If starting
            // the activity throws, the exception is logged and false is returned.
            activity.startActivity(new Intent(Intent.ACTION_VIEW).setData(data).setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
            result = true;
        }
        catch(Exception e) {
            Log.w("NativeUtils", "Cannot open file: " + fileName, e);
        }
        return result;
    }

    // declare all native callback methods
    private static native void textInputCallback(long reference, boolean result, String text);
    /**
     * Every callback receives, unchanged, the reference value that was passed into the matching
     * Java method.
     */
    private static native void messageBoxCallback(long reference, boolean result);
    private static native void alertDialogCallback(long reference, boolean result);
    /**
     * month keeps the zero-based Calendar convention, and a cancel passes zeros with confirmed
     * false.
     */
    private static native void datePickerCallback(long reference, boolean confirmed, int year, int month, int day);
    /**
     * itemIndex is the chosen position, or -1 when the sheet was dismissed.
     */
    private static native void alertSheetCallback(long reference, int itemIndex);
    private static native void phoneNumberPermissionGranted(long reference);
    private static native void contactsPermissionGranted(long reference);
    private static native void storeContactsFinished(long reference);
    /**
     * imagePath is a file URI string on success and an empty string on failure.
     */
    private static native void cameraImageCallback(long reference, boolean result, String imagePath);
}
