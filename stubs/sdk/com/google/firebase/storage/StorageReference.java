// Stand-in for Firebase Storage's StorageReference (a server that can't be had): a file of the
// bucket.
package com.google.firebase.storage;

import java.io.File;

public class StorageReference
{
    private final File m_file;

    StorageReference(File file)
    {
        m_file = file;
    }

    public UploadTask putBytes(byte[] bytes)
    {
        return new UploadTask(m_file, bytes);
    }
}
