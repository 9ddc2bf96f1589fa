// Stand-in for Google Play services' Tasks API (not served in a form that resolves): completes its
// task once, with a result or an exception.
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult>
{
    private final Task<TResult> m_task = new Task<TResult>();

    public Task<TResult> getTask()
    {
        return m_task;
    }

    public void setResult(TResult result)
    {
        m_task.complete(result, null);
    }

    public void setException(Exception e)
    {
        m_task.complete(null, e);
    }
}
