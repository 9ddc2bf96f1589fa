// Stand-in for the native engine's side of FacebookItem's natives: each call is reported to
// NativeSide, and the permission queries answer what was set there.
package stubs.engine;

import java.util.Map;
import java.util.TreeMap;

import net.brineza.plugins.facebook.FacebookItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FacebookItem.class)
public class ShadowFacebookItem
{
    @Implementation
    protected static void onSessionStateChanged(long nativeRef, int state)
    {
        NativeSide.record("onSessionStateChanged", nativeRef, state);
    }

    @Implementation
    protected static void onGetGraphRequestFinished(long nativeRef, String graphPath, int errorCode, String jsonData)
    {
        NativeSide.record("onGetGraphRequestFinished", nativeRef, graphPath, errorCode, jsonData);
    }

    @Implementation
    protected static void onPostGraphRequestFinished(long nativeRef, String graphPath, int errorCode, String jsonData)
    {
        NativeSide.record("onPostGraphRequestFinished", nativeRef, graphPath, errorCode, jsonData);
    }

    @Implementation
    protected static void onUserDetailsError(long nativeRef, String message)
    {
        NativeSide.record("onUserDetailsError", nativeRef, message);
    }

    @Implementation
    protected static void onUserDetailsReceived(long nativeRef, Map<String, Object> data)
    {
        // in key order, as the engine's map keeps them
        NativeSide.record("onUserDetailsReceived", nativeRef, new TreeMap<String, Object>(data));
    }

    @Implementation
    protected static void onLoginFailed(long nativeRef, String message)
    {
        NativeSide.record("onLoginFailed", nativeRef, message);
    }

    @Implementation
    protected static void onLoginSucceeded(long nativeRef, String[] grantedPermissions, String[] deniedPermissions)
    {
        NativeSide.record("onLoginSucceeded", nativeRef, grantedPermissions, deniedPermissions);
    }

    @Implementation
    protected static String[] getReadPermissions(long nativeRef)
    {
        return NativeSide.query("getReadPermissions", null, nativeRef);
    }

    @Implementation
    protected static String[] getPublishPermissions(long nativeRef)
    {
        return NativeSide.query("getPublishPermissions", null, nativeRef);
    }
}
