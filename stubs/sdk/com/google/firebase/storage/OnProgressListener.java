// Stand-in for Firebase Storage's OnProgressListener (a server that can't be had).
package com.google.firebase.storage;

public interface OnProgressListener<TResult>
{
    void onProgress(TResult snapshot);
}
