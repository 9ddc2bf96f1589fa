// Stand-in for the native engine's side of GcmDownloadService's natives: each call is reported to NativeSide. A service's shadow
// extends the framework's, as Robolectric's service controller expects.
package stubs.engine;

import net.brineza.plugins.gcm.GcmDownloadService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIntentService;

@Implements(GcmDownloadService.class)
public class ShadowGcmDownloadService extends ShadowIntentService
{
    @Implementation
    protected static void handleNotificationBGDownload(long nativeRef, String data)
    {
        NativeSide.record("handleNotificationBGDownload", nativeRef, data);
    }
}
