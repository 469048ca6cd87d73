/*
 * Stand-in for Google Play services' Task (not served by the registries reached here), as far as
 * the Firebase instance id stand-in needs it: a task already completed with a result, whose
 * listeners run on the main thread. Only the members the app calls.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    public boolean isSuccessful() {
        // Always true; a real Task can also fail or be unfinished.
        return true;
    }

    /**
     * Always null: this task never fails.
     */
    public Exception getException() {
        return null;
    }

    public TResult getResult() {
        return result;
    }
}
