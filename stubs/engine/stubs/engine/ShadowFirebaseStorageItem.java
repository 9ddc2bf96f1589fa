// Stand-in for the native engine's side of FirebaseStorageItem's natives: each call is reported to NativeSide.
package stubs.engine;

import net.brineza.plugins.firebase.FirebaseStorageItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FirebaseStorageItem.class)
public class ShadowFirebaseStorageItem
{
    @Implementation
    protected static void uploadProgress(long uploadRef, long bytesTransferred, long totalByteCount)
    {
        NativeSide.record("uploadProgress", uploadRef, bytesTransferred, totalByteCount);
    }

    @Implementation
    protected static void uploadFinished(long uploadRef, boolean ok, String downloadUrl)
    {
        NativeSide.record("uploadFinished", uploadRef, ok, downloadUrl);
    }
}
