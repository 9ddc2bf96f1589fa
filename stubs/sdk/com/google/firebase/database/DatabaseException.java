// Stand-in for Firebase Realtime Database's DatabaseException (a server that can't be had): a value
// that the database can't hold.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException
{
    DatabaseException(String message)
    {
        super(message);
    }
}
