// Stand-in for the native engine's side of RegistrationIntentService's natives: each call is reported to NativeSide. A service's shadow
// extends the framework's, as Robolectric's service controller expects.
package stubs.engine;

import net.brineza.plugins.gcm.RegistrationIntentService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIntentService;

@Implements(RegistrationIntentService.class)
public class ShadowRegistrationIntentService extends ShadowIntentService
{
    @Implementation
    protected static void handleToken(long nativeObject, String token)
    {
        NativeSide.record("handleToken", nativeObject, token);
    }
}
