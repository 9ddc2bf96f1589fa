// Stand-in for the Facebook SDK's GraphResponse (a sign-in service, not rebuilt): the raw body or
// the error of a request.
package com.facebook;

public class GraphResponse
{
    private final String m_rawResponse;
    private final FacebookRequestError m_error;

    GraphResponse(String rawResponse, FacebookRequestError error)
    {
        m_rawResponse = rawResponse;
        m_error = error;
    }

    public String getRawResponse()
    {
        return m_rawResponse;
    }

    public FacebookRequestError getError()
    {
        return m_error;
    }
}
