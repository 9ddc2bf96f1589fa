// Stand-in for Firebase Storage (a server that can't be had): a small working replacement that keeps
// each app's bucket as files under the app's files folder. An app without a storage bucket has no
// storage, as with the SDK.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage
{
    private final File m_bucket;

    private FirebaseStorage(File bucket)
    {
        m_bucket = bucket;
    }

    public static FirebaseStorage getInstance(FirebaseApp app)
    {
        String bucket = app.getOptions().getStorageBucket();
        if (bucket == null || bucket.isEmpty())
            throw new IllegalArgumentException("FirebaseApp has no storage bucket.");
        return new FirebaseStorage(new File(app.getApplicationContext().getFilesDir(), "firebase-storage/" + bucket));
    }

    public StorageReference getReference(String location)
    {
        return new StorageReference(new File(m_bucket, location));
    }
}
