// Stand-in for Google's Instance ID (GCM is a push server that can't be had): a small working
// replacement that makes a token for this app, sender id and scope once and keeps it in the app's
// preferences, so each call gives the same token.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID
{
    private final Context m_context;

    private InstanceID(Context context)
    {
        m_context = context.getApplicationContext();
    }

    public static InstanceID getInstance(Context context)
    {
        return new InstanceID(context);
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException
    {
        if (authorizedEntity == null || authorizedEntity.isEmpty() || scope == null || scope.isEmpty())
            throw new IOException("INVALID_PARAMETERS");
        SharedPreferences tokens = m_context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
        String key = authorizedEntity + "|" + scope;
        String token = tokens.getString(key, null);
        if (token == null) {
            token = m_context.getPackageName() + ":" + authorizedEntity + ":" + UUID.randomUUID();
            tokens.edit().putString(key, token).commit();
        }
        return token;
    }
}
