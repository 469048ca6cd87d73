/*
 * Stand-in for Google Play services' task listener (see Task).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
