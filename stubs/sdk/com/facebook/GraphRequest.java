// Stand-in for the Facebook SDK's GraphRequest (a sign-in service, not rebuilt): no Graph API server
// is asked. With a token, a request answers, on the main thread, a JSON body made from itself (path,
// method and parameters); the me request answers the token's user id and the fields asked. Without a
// token it answers an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest
{
    private final AccessToken m_accessToken;
    private final String m_graphPath;
    private Bundle m_parameters;
    private final HttpMethod m_method;
    private final Callback m_callback;

    public interface Callback
    {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback
    {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
    {
        m_accessToken = accessToken;
        m_graphPath = graphPath;
        m_parameters = parameters == null ? new Bundle() : parameters;
        m_method = httpMethod == null ? HttpMethod.GET : httpMethod;
        m_callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback)
    {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject object = null;
                try {
                    object = response.getError() == null ? new JSONObject(response.getRawResponse()) : null;
                } catch (JSONException e) {
                    // a body made here is always JSON
                }
                callback.onCompleted(object, response);
            }
        });
    }

    public void setParameters(Bundle parameters)
    {
        m_parameters = parameters;
    }

    public void executeAsync()
    {
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (m_callback != null)
                    m_callback.onCompleted(response);
            }
        });
    }

    private GraphResponse execute()
    {
        if (m_accessToken == null)
            return new GraphResponse(null, new FacebookRequestError("An active access token must be used to query information about the current user."));
        try {
            JSONObject body = new JSONObject();
            if (m_graphPath.equals("me")) {
                body.put("id", m_accessToken.getUserId());
                if (m_parameters.containsKey("fields"))
                    body.put("fields", m_parameters.getString("fields"));
            } else {
                JSONObject parameters = new JSONObject();
                for (String key : m_parameters.keySet())
                    parameters.put(key, m_parameters.getString(key));
                body.put("path", m_graphPath).put("method", m_method.name()).put("parameters", parameters);
            }
            return new GraphResponse(body.toString(), null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
    }
}
