/*
 * Stand-in for the Crashlytics crash reporting service (not rebuilt here): it keeps the app's
 * reporting calls working by writing them to the platform log. Only the members the app calls.
 */
package com.crashlytics.android;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        // Logcat only; the library keeps it for crash reports instead.
        android.util.Log.i(TAG, message);
    }

    public static void log(int priority, String tag, String message) {
        android.util.Log.println(priority, tag, message);
    }

    public static void logException(Throwable throwable) {
        android.util.Log.w(TAG, "non-fatal", throwable);
    }
}
