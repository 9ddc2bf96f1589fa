// Stand-in for Firebase Realtime Database's DatabaseError (a server that can't be had): why a read
// or write failed.
package com.google.firebase.database;

public class DatabaseError
{
    private final String m_message;

    DatabaseError(String message)
    {
        m_message = message;
    }

    public String getMessage()
    {
        return m_message;
    }

    @Override
    public String toString()
    {
        return "DatabaseError: " + m_message;
    }
}
