// Stand-in for the native engine's side of VPGcmListenerService's natives: each call is reported to NativeSide. A service's shadow
// extends the framework's, as Robolectric's service controller expects.
package stubs.engine;

import net.brineza.plugins.gcm.VPGcmListenerService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

@Implements(VPGcmListenerService.class)
public class ShadowVPGcmListenerService extends ShadowService
{
    @Implementation
    protected static void handleNotification(long nativeObject, String message)
    {
        NativeSide.record("handleNotification", nativeObject, message);
    }
}
