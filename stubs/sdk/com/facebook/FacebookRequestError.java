// Stand-in for the Facebook SDK's FacebookRequestError (a sign-in service, not rebuilt).
package com.facebook;

public final class FacebookRequestError
{
    private final String m_errorMessage;

    FacebookRequestError(String errorMessage)
    {
        m_errorMessage = errorMessage;
    }

    public String getErrorMessage()
    {
        return m_errorMessage;
    }
}
