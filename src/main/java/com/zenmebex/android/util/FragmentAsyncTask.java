/*
 * Base for background tasks that reach their fragment, and through it the activity, only via
 * getters that yield null once the fragment is gone or detached.
 */
package com.zenmebex.android.util;

import android.os.AsyncTask;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

/**
 * AsyncTask that holds its fragment weakly, so a task outliving the fragment does not keep it.
 */
public abstract class FragmentAsyncTask<F extends Fragment, Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final WeakReference<F> fragment;

    public FragmentAsyncTask(F fragment) {
        this.fragment = new WeakReference<>(fragment);
    }

    /**
     * Null once the fragment has been collected or is no longer added to an activity.
     */
    public F getFragment() {
        F f = fragment.get();
        // isAdded is false before attach and after removal, so callers that null-check will drop
        // results arriving then.
        return f != null && f.isAdded() ? f : null;
    }

    public FragmentActivity getActivity() {
        F f = getFragment();
        // Goes through getFragment, so a detached fragment's activity is never returned.
        return f != null ? f.getActivity() : null;
    }
}
