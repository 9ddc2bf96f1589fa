// Stand-in for the Facebook SDK's LoginResult (a sign-in service, not rebuilt).
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class LoginResult
{
    private final AccessToken m_accessToken;
    /**
     * No getter reads these two sets here, unlike the SDK's getRecentlyGrantedPermissions and
     * getRecentlyDeniedPermissions.
     */
    private final Set<String> m_recentlyGrantedPermissions;
    private final Set<String> m_recentlyDeniedPermissions;

    public LoginResult(AccessToken accessToken, Set<String> recentlyGrantedPermissions, Set<String> recentlyDeniedPermissions)
    {
        m_accessToken = accessToken;
        m_recentlyGrantedPermissions = recentlyGrantedPermissions;
        m_recentlyDeniedPermissions = recentlyDeniedPermissions;
    }

    public AccessToken getAccessToken()
    {
        return m_accessToken;
    }
}
