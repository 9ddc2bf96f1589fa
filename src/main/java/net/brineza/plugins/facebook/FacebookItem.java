/*
 * Bridges a native layer to the Facebook Android SDK for login, logout, Graph API GET/POST
 * requests, profile fetching, token and permission queries, and the app's signing key hash. Every
 * result goes back through the static native callbacks, tagged with m_nativeRef so the native side
 * can route it, and uses the integer session-state and result codes declared below. The
 * constructor sets the app id and starts the SDK; once it is ready, a cached token is reported
 * straight away as an opened session with a successful login. Interactive login and
 * reauthorization register a callback on the shared m_callbackManager and then start the login
 * screen on the UI thread. The activity result must then be forwarded through
 * onPluginActivityResult for those callbacks to run.
 */
package net.brineza.plugins.facebook;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.Utility;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.brineza.plugins.AbstractPluginItem;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookItem extends AbstractPluginItem {
    // request types
    private final static int TYPE_GET = 0;
    /**
     * The request type picks the HTTP method, the permission list asked of the native side, and
     * which finished callback is called; any value other than TYPE_GET is handled as a post.
     */
    private final static int TYPE_POST = 1;
    // constants for callbacks
    // session state
    private final static int SESSION_NULL = 0;
    /**
     * Values sent through onSessionStateChanged: OPENED when a token exists or login succeeds,
     * OPENING before the login screen, FAILED on a login error, PERMISSION_DENIED when the user
     * cancels.
     */
    private final static int SESSION_OPENED = 1;
    private final static int SESSION_CLOSED = 2;
    private final static int SESSION_FAILED = 3;
    private final static int SESSION_OPENING = 4;
    private final static int SESSION_PERMISSION_DENIED = 5;
    // result state
    private final static int RESULT_OK = 0;
    /**
     * Sent as errorCode to the graph callbacks: RESULT_OK comes with the raw response text,
     * RESULT_ERROR with the error message or null, and NOSESSION and PERMISSIONDENIED always with
     * null data.
     */
    private final static int RESULT_ERROR = 1;
    private final static int RESULT_NOSESSION = 2;
    private final static int RESULT_PERMISSIONDENIED = 3;

    // native callbacks
    public static native void onSessionStateChanged(long nativeRef, int state);
    /**
     * Each callback carries the native reference first so the native side can find the object that
     * started the call.
     */
    public static native void onGetGraphRequestFinished(long nativeRef, String graphPath, int errorCode, String jsonData);
    public static native void onPostGraphRequestFinished(long nativeRef, String graphPath, int errorCode, String jsonData);
    public static native void onUserDetailsError(long nativeRef, String message);
    public static native void onUserDetailsReceived(long nativeRef, Map<String, Object> data);
    public static native void onLoginFailed(long nativeRef, String message);
    public static native void onLoginSucceeded(long nativeRef, String[] grantedPermissions, String[] deniedPermissions);
    // native queries
    public static native String[] getReadPermissions(long nativeRef);
    /**
     * The read list is used for interactive login and GET requests, and the publish list for POST
     * requests; both are fetched fresh on every use rather than cached.
     */
    public static native String[] getPublishPermissions(long nativeRef);

    public FacebookItem(long nativeRef, String appId) {
        super(nativeRef);
        
        // The application id is set before sdkInitialize so that initialization and the
        // cached-token lookup use this id.
        FacebookSdk.setApplicationId(appId);
        
		FacebookSdk.sdkInitialize(getActivity().getApplicationContext(), new FacebookSdk.InitializeCallback() {
			
			@Override
			public void onInitialized() {
				// check if there is a cached token
                if (AccessToken.getCurrentAccessToken() != null) {
                    // This runs after the SDK has loaded any stored token, which is why the check
                    // is inside the callback and not right after sdkInitialize returns.
                    log("Found cached access token: " + AccessToken.getCurrentAccessToken().toString());
                    // if there is open session
                    onSessionStateChanged(m_nativeRef, SESSION_OPENED);
                    // immediately notify with login success results
                    onLoginSucceeded(m_nativeRef, getGrantedPermissions(), getDeniedPermissions());
                }				
			}
		});
        
        // logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(getActivity().getApplication());        
    }

    /**
     * One manager is shared by login and reauthorization, and onPluginActivityResult feeds it
     * every activity result; a field initializer runs after super(nativeRef) and before the
     * constructor body.
     */
    private CallbackManager m_callbackManager = CallbackManager.Factory.create();
            
    /**
     * Handles three cases: an existing token reports OPENED only, without onLoginSucceeded, unlike
     * the constructor path; no token with allowUI true starts login; no token with allowUI false
     * returns without any callback.
     */
    public void openSession(boolean allowUI) {
        log("openSession(" + allowUI + ")");

        if(AccessToken.getCurrentAccessToken() != null) {
            onSessionStateChanged(m_nativeRef, SESSION_OPENED);
        }
        else if(allowUI) {
            onSessionStateChanged(m_nativeRef, SESSION_OPENING); // tell the game to change it's state
            // The callback is registered before login starts so the result delivered through
            // onPluginActivityResult finds it.
            LoginManager.getInstance().registerCallback(m_callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            log("Session opened");
                            onSessionStateChanged(m_nativeRef, SESSION_OPENED);
                            onLoginSucceeded(m_nativeRef, getGrantedPermissions(), getDeniedPermissions());
                        }
        
                        @Override
                        public void onCancel() {
                            log("Session canceled");
                            // A cancel is reported as a permission denial, and onLoginFailed is
                            // not called for it.
                            onSessionStateChanged(m_nativeRef, SESSION_PERMISSION_DENIED); // tell the game to change it's state
                        }
        
                        @Override
                        public void onError(FacebookException exception) {
                            onSessionStateChanged(m_nativeRef, SESSION_FAILED); // tell the game to change it's state
                            onLoginFailed(m_nativeRef, exception.getMessage());
                        }
                    });

            // The login screen has to be started on the UI thread; the read permissions are
            // queried from native code inside the runnable, at the moment login starts.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // session not opened, login with permissions
                    List<String> perms = Arrays.asList(getReadPermissions(m_nativeRef));
                    log("Request READ perms: " + perms);
                    LoginManager.getInstance().logInWithReadPermissions(getActivity(), perms);
                }
            });
        }
    }

    public void closeSession() {
        log("Closing session...");
        // Clears the current token so later calls see no session; no session-state callback is
        // sent here.
        LoginManager.getInstance().logOut();
    }
    
    public void getGraphRequest(String graphPath, HashMap<String, String> params) {
        graphRequest(TYPE_GET, graphPath, params);
    }
    
    public void postGraphRequest(String graphPath, HashMap<String, String> params) {
        graphRequest(TYPE_POST, graphPath, params);
        
    }

    /**
     * With no current token this returns without calling either callback, so the native side gets
     * no reply.
     */
    public void fetchUserDetails() {
        AccessToken session = AccessToken.getCurrentAccessToken();
        if (session != null) {
            log("Fetch user details...");

            GraphRequest request = GraphRequest.newMeRequest(session, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    FacebookRequestError error = response.getError();
                    if (error != null) {
                        log("Error while doing fetchUser data: " + error.getErrorMessage());
                        onUserDetailsError(m_nativeRef, error.getErrorMessage());
                    } else {
                        Map<String, Object> result = new HashMap<String, Object>();
                        
                        // Each value is read with getString, so non-string values such as the
                        // nested picture object reach native code as text; a key whose value
                        // cannot be read as a string is logged and left out of the map.
                        @SuppressWarnings("unchecked")
                        Iterator<String> it= object.keys();
                        
                        while(it.hasNext()) {
                            String key = it.next();
                            
                            try {
                                result.put(key, object.getString(key));
                            }
                            catch(JSONException exception) {
                                log("Warning, unknown object for key: " + key);
                            }
                        }
    
                        log("Received user details: " + object.toString());
                        onUserDetailsReceived(m_nativeRef, result);
                    }
                }
            });

            Bundle parameters = new Bundle();
            // Only these profile fields are asked for, so the map holds at most these keys as
            // returned by the server.
            parameters.putString("fields", "first_name, last_name,id, locale, picture, timezone, gender, is_verified");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }

    /**
     * Returns null when there is no token or the token string is null; callers have to handle
     * that.
     */
    public String getAccessToken() {
        String token = null;
        
        AccessToken session = AccessToken.getCurrentAccessToken();
        if(session != null && session.getToken() != null) {
            log("Returing access token...");

            token = session.getToken();
        }
        else
            log("Warning, no open session");
         
        return token;
    }

    /**
     * Returns null rather than an empty array when there is no session. For example, a token
     * granting public_profile and email gives a two-element array in the set's iteration order.
     */
    public String[] getGrantedPermissions() {
        String[] permissions = null;
        
        AccessToken session = AccessToken.getCurrentAccessToken();
        if(session != null && session.getToken() != null) {
            log("Returning granted permissions...");

            Set<String> perms = session.getPermissions();
            
            permissions = perms.toArray(new String[perms.size()]);
        }
        else
            log("Warning, no open session");
        
        return permissions;
    }
    
    /**
     * Same rules as getGrantedPermissions, but it reads the permissions the user declined.
     */
    public String[] getDeniedPermissions() {
        String[] permissions = null;
        
        AccessToken session = AccessToken.getCurrentAccessToken();
        if(session != null && session.getToken() != null) {
            log("Returning denied permissions...");

            Set<String> perms = session.getDeclinedPermissions();
            
            permissions = perms.toArray(new String[perms.size()]);
        }
        else
            log("Warning, no open session");
        
        return permissions;
    }

    private void graphRequest(final int type, final String path, final HashMap<String, String> params) {
        final AccessToken session = AccessToken.getCurrentAccessToken();
        if (session == null) {
            // Without a token the request is answered at once with RESULT_NOSESSION and no login
            // is tried.
            log("No active session, open one first");
            if(type == TYPE_GET)
                onGetGraphRequestFinished(m_nativeRef, path, RESULT_NOSESSION, null);
            else
                onPostGraphRequestFinished(m_nativeRef, path, RESULT_NOSESSION, null);
        }
        else {
            // get perms from c++
            final List<String> permissions = new ArrayList<String>(Arrays.asList(type == TYPE_GET ? getReadPermissions(m_nativeRef) : getPublishPermissions(m_nativeRef)));

            log("Trying to start graph request '" + path + "' with permissions " + permissions);
            // and check them with session
            if (Utility.isSubset(permissions, session.getPermissions())) {
                // Reached when every permission the native side asks for is already granted. For
                // example, a GET needing email with a token holding public_profile and email goes
                // straight to the request, while needing user_friends leads to reauthorization.
                log("Valid session with all permissions...");

                performGraphRequest(type, path, params);
            }
            else {
                // The missing permissions are asked for through a new login; the original request
                // runs only if that login succeeds.
                log("Reauthorize session with new permissions: " + permissions.toString() + " available perms: " + session.getPermissions().toString());
                // reauthorize session
                LoginManager.getInstance().registerCallback(m_callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            log("Reauth succeeded");

                            // performGraphRequest reads the current token again, so the request
                            // uses the token produced by the reauthorization.
                            performGraphRequest(type, path, params);
                        }
        
                        @Override
                        public void onCancel() {
                            log("Reauth canceled");
                            // The cancel is answered with RESULT_PERMISSIONDENIED for the original
                            // path.
                            log("Current session perms: " + AccessToken.getCurrentAccessToken().getPermissions().toString());

                            if(type == TYPE_GET)
                                onGetGraphRequestFinished(m_nativeRef, path, RESULT_PERMISSIONDENIED, null);
                            else
                                onPostGraphRequestFinished(m_nativeRef, path, RESULT_PERMISSIONDENIED, null);
                        }
        
                        @Override
                        public void onError(FacebookException exception) {
                            log("Reauth errored: " + exception.getMessage());
                            
                            if(type == TYPE_GET)
                                onGetGraphRequestFinished(m_nativeRef, path, RESULT_ERROR, null);
                            else
                                onPostGraphRequestFinished(m_nativeRef, path, RESULT_ERROR, null);
                        }
                    });
                
                // GET paths ask for read permissions and POST paths ask for publish permissions,
                // matching the list checked above.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(type == TYPE_GET) {
                            log("Request READ perms: " + String.valueOf(permissions));
                            LoginManager.getInstance().logInWithReadPermissions(getActivity(), permissions);
                        }
                        else {
                            log("Request PUBLISH perms: " + String.valueOf(permissions));
                            LoginManager.getInstance().logInWithPublishPermissions(getActivity(), permissions);
                        }
                    }
                });
            }
        }
    }

    /**
     * Copies every parameter into a Bundle as a string, sends the request asynchronously with the
     * current token, and reports the outcome through the callback that matches the type.
     */
    private void performGraphRequest(final int type, final String graphPath, final HashMap<String, String> params) {
        AccessToken session = AccessToken.getCurrentAccessToken();

        log("Start graph request: " + graphPath + " with params: " + params.toString());
        
        Bundle bundle = new Bundle();
        for(Map.Entry<String, String> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }

        log("Bundle is: " + bundle.toString());

        GraphRequest.Callback callback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                FacebookRequestError error = response.getError();
                if(error == null) {
                    // The raw response body is passed on unparsed, so the native side receives the
                    // server's JSON text as it arrived.
                    String data = response.getRawResponse();
                    log("Got data: " + data);
                    if(type == TYPE_GET)
                        onGetGraphRequestFinished(m_nativeRef, graphPath, RESULT_OK, data);
                    else
                        onPostGraphRequestFinished(m_nativeRef, graphPath, RESULT_OK, data);
                }
                else {
                    log("Error while requesting data: " + error.getErrorMessage());
                    if(type == TYPE_GET)
                        onGetGraphRequestFinished(m_nativeRef, graphPath, RESULT_ERROR, error.getErrorMessage());
                    else
                        onPostGraphRequestFinished(m_nativeRef, graphPath, RESULT_ERROR, error.getErrorMessage());
                }
            }
        };
        
        log("Start request...");

        // The request type alone selects GET or POST here; the path and the Bundle are sent as
        // given.
        GraphRequest request = new GraphRequest(session, graphPath, bundle, type == TYPE_GET ? HttpMethod.GET : HttpMethod.POST, callback);
        
        request.executeAsync();
    }
    
	@SuppressLint("PackageManagerGetSignatures")
	public String getKeyHash() {
		String value = null;
	    try {
	        PackageInfo info = getActivity().getPackageManager().getPackageInfo(
	        		getActivity().getApplicationContext().getPackageName(), 
	                PackageManager.GET_SIGNATURES);
	        for (Signature signature : info.signatures) {
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            value = new String(Base64.encode(md.digest(), Base64.DEFAULT));
	        }
	    } 
	    catch (Exception e) {
	    	  e.printStackTrace();
	    }

	    return value;
	}

    @Override
    public void onPluginActivityResult(int requestCode, int resultCode, Intent intent) {
        // Login and reauthorization callbacks run only after the activity result is forwarded
        // here.
        m_callbackManager.onActivityResult(requestCode, resultCode, intent);
    }
}
