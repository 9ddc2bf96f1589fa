// Stand-in for the native engine's side of NativeUtils' natives: each call is reported to NativeSide.
package stubs.engine;

import net.brineza.helper.NativeUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeUtils.class)
public class ShadowNativeUtils
{
    @Implementation
    protected static void textInputCallback(long reference, boolean result, String text)
    {
        NativeSide.record("textInputCallback", reference, result, text);
    }

    @Implementation
    protected static void messageBoxCallback(long reference, boolean result)
    {
        NativeSide.record("messageBoxCallback", reference, result);
    }

    @Implementation
    protected static void alertDialogCallback(long reference, boolean result)
    {
        NativeSide.record("alertDialogCallback", reference, result);
    }

    @Implementation
    protected static void datePickerCallback(long reference, boolean confirmed, int year, int month, int day)
    {
        NativeSide.record("datePickerCallback", reference, confirmed, year, month, day);
    }

    @Implementation
    protected static void alertSheetCallback(long reference, int itemIndex)
    {
        NativeSide.record("alertSheetCallback", reference, itemIndex);
    }

    @Implementation
    protected static void phoneNumberPermissionGranted(long reference)
    {
        NativeSide.record("phoneNumberPermissionGranted", reference);
    }

    @Implementation
    protected static void contactsPermissionGranted(long reference)
    {
        NativeSide.record("contactsPermissionGranted", reference);
    }

    @Implementation
    protected static void storeContactsFinished(long reference)
    {
        NativeSide.record("storeContactsFinished", reference);
    }

    @Implementation
    protected static void cameraImageCallback(long reference, boolean result, String imagePath)
    {
        NativeSide.record("cameraImageCallback", reference, result, imagePath);
    }
}
