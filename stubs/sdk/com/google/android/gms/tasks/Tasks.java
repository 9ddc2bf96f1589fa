// Stand-in for Google Play services' Tasks API (not served in a form that resolves): tasks that are
// complete when made.
package com.google.android.gms.tasks;

public final class Tasks
{
    public static <TResult> Task<TResult> forResult(TResult result)
    {
        TaskCompletionSource<TResult> source = new TaskCompletionSource<TResult>();
        source.setResult(result);
        return source.getTask();
    }

    public static <TResult> Task<TResult> forException(Exception e)
    {
        TaskCompletionSource<TResult> source = new TaskCompletionSource<TResult>();
        source.setException(e);
        return source.getTask();
    }
}
