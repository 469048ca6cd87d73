/*
 * Base for background tasks that reach their activity only through getActivity, which yields null
 * once the activity is gone.
 */
package com.zenmebex.android.util;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * AsyncTask that holds its activity weakly, so a task outliving the activity does not keep it.
 */
public abstract class ActivityAsyncTask<A extends android.app.Activity, Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final WeakReference<A> activity;

    public ActivityAsyncTask(A activity) {
        this.activity = new WeakReference<>(activity);
    }

    /**
     * Null once the activity has been collected or destroyed.
     */
    public A getActivity() {
        A a = activity.get();
        // A destroyed activity may still be reachable until collected, but it is treated as gone;
        // callers must null-check before use.
        return a != null && !a.isDestroyed() ? a : null;
    }
}
