// Stand-in for Firebase Auth's GetTokenResult (a sign-in service, not rebuilt).
package com.google.firebase.auth;

public class GetTokenResult
{
    private final String m_token;

    GetTokenResult(String token)
    {
        m_token = token;
    }

    public String getToken()
    {
        return m_token;
    }
}
