// Stand-in for the Facebook SDK's AccessToken (a sign-in service, not rebuilt): the signed-in user's
// token and permissions; the current one is kept for the process, so a new item finds it.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AccessToken
{
    private static AccessToken s_current;

    private final String m_token;
    private final String m_userId;
    private final Set<String> m_permissions;
    private final Set<String> m_declinedPermissions;

    public AccessToken(String token, String userId, Collection<String> permissions, Collection<String> declinedPermissions)
    {
        m_token = token;
        m_userId = userId;
        m_permissions = Collections.unmodifiableSet(new LinkedHashSet<String>(permissions));
        m_declinedPermissions = Collections.unmodifiableSet(new LinkedHashSet<String>(declinedPermissions));
    }

    public static synchronized AccessToken getCurrentAccessToken()
    {
        return s_current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token)
    {
        s_current = token;
    }

    public String getToken()
    {
        return m_token;
    }

    public String getUserId()
    {
        return m_userId;
    }

    public Set<String> getPermissions()
    {
        return m_permissions;
    }

    public Set<String> getDeclinedPermissions()
    {
        return m_declinedPermissions;
    }

    @Override
    public String toString()
    {
        return "{AccessToken token:" + m_token + " permissions:" + m_permissions + "}";
    }
}
