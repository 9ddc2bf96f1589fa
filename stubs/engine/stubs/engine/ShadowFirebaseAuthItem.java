// Stand-in for the native engine's side of FirebaseAuthItem's natives: each call is reported to NativeSide.
package stubs.engine;

import net.brineza.plugins.firebase.FirebaseAuthItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FirebaseAuthItem.class)
public class ShadowFirebaseAuthItem
{
    @Implementation
    protected static void loggedIn(long nativeRef, boolean loggedIn, boolean isAnon, String message)
    {
        NativeSide.record("loggedIn", nativeRef, loggedIn, isAnon, message);
    }

    @Implementation
    protected static void userRegistered(long nativeRef, boolean registered, String message)
    {
        NativeSide.record("userRegistered", nativeRef, registered, message);
    }

    @Implementation
    protected static void setUserId(long nativeRef, String id)
    {
        NativeSide.record("setUserId", nativeRef, id);
    }

    @Implementation
    protected static void setUserToken(long nativeRef, String token)
    {
        NativeSide.record("setUserToken", nativeRef, token);
    }

    @Implementation
    protected static void setEmail(long nativeRef, String email)
    {
        NativeSide.record("setEmail", nativeRef, email);
    }

    @Implementation
    protected static void passwordResetEmailSent(long nativeRef, boolean sent, String message)
    {
        NativeSide.record("passwordResetEmailSent", nativeRef, sent, message);
    }
}
