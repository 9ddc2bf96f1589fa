// Stand-in for the Facebook SDK's CallbackManager (a sign-in service, not rebuilt): hands the login
// screen's result to the callback registered for it.
package com.facebook;

import android.content.Intent;

public class CallbackManager
{
    public static final int LOGIN_REQUEST_CODE = 0xface;

    private ResultHandler m_loginHandler;

    // what the SDK does with the result of its login screen
    public interface ResultHandler
    {
        void onActivityResult(int resultCode, Intent data);
    }

    public static class Factory
    {
        public static CallbackManager create()
        {
            return new CallbackManager();
        }
    }

    public void registerLoginHandler(ResultHandler handler)
    {
        m_loginHandler = handler;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != LOGIN_REQUEST_CODE || m_loginHandler == null)
            return false;
        m_loginHandler.onActivityResult(resultCode, data);
        return true;
    }
}
