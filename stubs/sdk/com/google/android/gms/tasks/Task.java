// Stand-in for Google Play services' Tasks API (not served in a form that resolves): a result that
// arrives once, handed to each listener on the main thread; a listener added with an activity is
// dropped once that activity is destroyed.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult>
{
    private boolean m_complete;
    private TResult m_result;
    private Exception m_exception;
    private final List<Runnable> m_waiting = new ArrayList<Runnable>();

    protected Task()
    {
    }

    public synchronized boolean isComplete()
    {
        return m_complete;
    }

    public synchronized boolean isSuccessful()
    {
        return m_complete && m_exception == null;
    }

    /**
     * Gives null before completion and after a failure in this stub, where Play services throws
     * IllegalStateException and RuntimeExecutionException.
     */
    public synchronized TResult getResult()
    {
        return m_result;
    }

    public synchronized Exception getException()
    {
        return m_exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener)
    {
        return addOnCompleteListener(null, listener);
    }

    public Task<TResult> addOnCompleteListener(Activity activity, final OnCompleteListener<TResult> listener)
    {
        whenComplete(activity, new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener)
    {
        whenComplete(null, new Runnable() {
            @Override
            public void run() {
                if (getException() != null)
                    listener.onFailure(getException());
            }
        });
        return this;
    }

    // completes the task once, and hands the outcome to every listener
    protected void complete(TResult result, Exception e)
    {
        List<Runnable> waiting;
        synchronized (this) {
            if (m_complete)
                return;
            m_complete = true;
            m_result = result;
            m_exception = e;
            waiting = new ArrayList<Runnable>(m_waiting);
            m_waiting.clear();
        }
        for (Runnable listener : waiting)
            onMainThread(listener);
    }

    private void whenComplete(final Activity activity, final Runnable listener)
    {
        Runnable guarded = new Runnable() {
            @Override
            public void run() {
                // A listener tied to an activity is skipped here only once that activity is
                // destroyed; Play services removes it when the activity stops.
                if (activity == null || !activity.isDestroyed())
                    listener.run();
            }
        };
        synchronized (this) {
            if (!m_complete) {
                m_waiting.add(guarded);
                return;
            }
        }
        onMainThread(guarded);
    }

    protected static void onMainThread(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
