/*
 * Stand-in for the LinkedIn sign-in SDK's session manager (the SDK and its LinkedIn app can't run
 * here): a plain sign-in stand-in whose session always starts. Only the members the app calls.
 */
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

public class LISessionManager {

    private static LISessionManager instance;

    public static synchronized LISessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new LISessionManager();
        }
        return instance;
    }

    /**
     * Starts the session for the scope and tells the listener so on the main thread, as the
     * sign-in answer would arrive after the activity resumes.
     */
    public void init(Activity activity, Scope scope, AuthListener listener, boolean showGoToAppStoreDialog) {
        // Activity, scope and the dialog flag are ignored; the SDK opens the LinkedIn app for
        // sign-in and answers from onActivityResult.
        new Handler(Looper.getMainLooper()).post(listener::onAuthSuccess);
    }

    /**
     * No LinkedIn screen is opened by init, so no activity result belongs to the session.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
