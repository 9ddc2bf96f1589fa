// Stand-in for Google Play services' Tasks API (not served in a form that resolves): told when a
// task fails.
package com.google.android.gms.tasks;

public interface OnFailureListener
{
    void onFailure(Exception e);
}
