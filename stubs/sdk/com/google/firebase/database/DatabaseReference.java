// Stand-in for Firebase Realtime Database's DatabaseReference (a server that can't be had): a
// location in the in-memory database; writes tell their completion on the main thread.
package com.google.firebase.database;

public class DatabaseReference extends Query
{
    public interface CompletionListener
    {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase database, String path)
    {
        super(database, path);
    }

    public String getKey()
    {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public DatabaseReference child(String pathString)
    {
        return new DatabaseReference(database, FirebaseDatabase.normalize(path + "/" + pathString));
    }

    public void setValue(Object value, final CompletionListener listener)
    {
        database.write(path, value);
        FirebaseDatabase.onMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onComplete(null, DatabaseReference.this);
            }
        });
    }
}
