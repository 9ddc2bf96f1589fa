// Stand-in for the Facebook SDK's LoginManager (a sign-in service, not rebuilt): no Facebook server
// is asked. Login opens the SDK's login screen for a result from the given activity, asking for the
// permissions; its result, handed over through CallbackManager.onActivityResult, signs in with them
// granted (less those the result says were declined) on OK, cancels on cancel, and fails when the
// result carries an error. Logout clears the current token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class LoginManager
{
    // the permissions that the login screen asks for (String[])
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";
    // in the login screen's result: the permissions the user declined (String[]), or an error message
    public static final String EXTRA_DECLINED = "com.facebook.login.declined";
    public static final String EXTRA_ERROR = "com.facebook.login.error";

    private static final LoginManager s_instance = new LoginManager();

    private Collection<String> m_asked = new ArrayList<String>();

    public static LoginManager getInstance()
    {
        return s_instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback)
    {
        callbackManager.registerLoginHandler(new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                finishLogin(resultCode, data, callback);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
    {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions)
    {
        logIn(activity, permissions);
    }

    public void logOut()
    {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Activity activity, Collection<String> permissions)
    {
        m_asked = new ArrayList<String>(permissions);
        Intent login = new Intent().setClassName(activity, "com.facebook.FacebookActivity")
                .putExtra(EXTRA_PERMISSIONS, permissions.toArray(new String[0]));
        activity.startActivityForResult(login, CallbackManager.LOGIN_REQUEST_CODE);
    }

    private void finishLogin(int resultCode, Intent data, FacebookCallback<LoginResult> callback)
    {
        if (data != null && data.hasExtra(EXTRA_ERROR)) {
            callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return;
        }
        String[] declinedNow = data == null ? null : data.getStringArrayExtra(EXTRA_DECLINED);
        Set<String> recentlyDenied = new LinkedHashSet<String>(declinedNow == null ? new ArrayList<String>() : Arrays.asList(declinedNow));
        Set<String> recentlyGranted = new LinkedHashSet<String>(m_asked);
        recentlyGranted.removeAll(recentlyDenied);

        AccessToken current = AccessToken.getCurrentAccessToken();
        Set<String> granted = new LinkedHashSet<String>();
        Set<String> declined = new LinkedHashSet<String>();
        if (current != null) {
            granted.addAll(current.getPermissions());
            declined.addAll(current.getDeclinedPermissions());
        }
        granted.addAll(recentlyGranted);
        granted.removeAll(recentlyDenied);
        declined.addAll(recentlyDenied);
        declined.removeAll(granted);
        String userId = current != null ? current.getUserId() : String.valueOf(100000000000000L + new Random().nextInt(Integer.MAX_VALUE));
        AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), userId, granted, declined);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token, recentlyGranted, recentlyDenied));
    }
}
