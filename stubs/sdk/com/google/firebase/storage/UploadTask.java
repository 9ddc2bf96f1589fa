// Stand-in for Firebase Storage's UploadTask (a server that can't be had): sends the bytes in parts
// of 256 KiB, one per turn of the main thread, telling progress after each; at the end the bytes are
// kept and the download URL is the kept file's. Cancelling while under way fails the task.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UploadTask extends Task<UploadTask.TaskSnapshot>
{
    private static final int PART = 256 * 1024;

    private final File m_file;
    private final byte[] m_bytes;
    private long m_transferred;
    private final List<OnProgressListener<? super TaskSnapshot>> m_progressListeners = new ArrayList<OnProgressListener<? super TaskSnapshot>>();

    public class TaskSnapshot
    {
        private final long m_bytesTransferred = m_transferred;

        public long getBytesTransferred()
        {
            return m_bytesTransferred;
        }

        public long getTotalByteCount()
        {
            return m_bytes.length;
        }

        public Uri getDownloadUrl()
        {
            return m_bytesTransferred == m_bytes.length ? Uri.fromFile(m_file) : null;
        }
    }

    UploadTask(File file, byte[] bytes)
    {
        m_file = file;
        m_bytes = bytes;
        onMainThread(new Runnable() {
            @Override
            public void run() {
                if (isComplete())
                    return;
                m_transferred = Math.min(m_bytes.length, m_transferred + PART);
                TaskSnapshot snapshot = new TaskSnapshot();
                for (OnProgressListener<? super TaskSnapshot> listener : new ArrayList<OnProgressListener<? super TaskSnapshot>>(m_progressListeners))
                    listener.onProgress(snapshot);
                if (m_transferred < m_bytes.length)
                    onMainThread(this);
                else
                    keep(snapshot);
            }
        });
    }

    private void keep(TaskSnapshot snapshot)
    {
        m_file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(m_file)) {
            out.write(m_bytes);
            complete(snapshot, null);
        } catch (IOException e) {
            complete(null, e);
        }
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener)
    {
        m_progressListeners.add(listener);
        return this;
    }

    public boolean cancel()
    {
        if (isComplete())
            return false;
        complete(null, new IOException("The operation was cancelled."));
        return true;
    }
}
