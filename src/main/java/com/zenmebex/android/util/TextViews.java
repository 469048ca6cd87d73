/*
 * Shows short messages in a given text view with a fade-in and an optional delayed callback. The
 * overloads resolve string resources and default the callback to none, then all reach the one
 * method that does the work.
 */
package com.zenmebex.android.util;

import android.view.View;
import android.widget.TextView;

public class TextViews {

    /**
     * How long a flashed message stays before the callback runs.
     */
    static final long FLASH_DURATION_MILLIS = 2500;

    /**
     * Runs once the flashed message has been shown, with the text view that showed it.
     */
    public interface OnFlashFinished {
        void onFlashFinished(TextView textView);
    }

    public static void flashMessage(TextView textView, int messageResId) {
        flashMessage(textView, textView.getResources().getString(messageResId), null);
    }

    public static void flashMessage(TextView textView, int messageResId, OnFlashFinished onFinished) {
        flashMessage(textView, textView.getResources().getString(messageResId), onFinished);
    }

    public static void flashMessage(TextView textView, String message) {
        flashMessage(textView, message, null);
    }

    /**
     * Shows the message in the text view, fading it in, and calls onFinished (if any) after
     * FLASH_DURATION_MILLIS. The message stays visible.
     */
    public static void flashMessage(TextView textView, String message, OnFlashFinished onFinished) {
        textView.setText(message);
        textView.setVisibility(View.VISIBLE);
        // Alpha is reset to 0 so every flash fades in from invisible, even when the view already
        // shows an earlier message.
        textView.setAlpha(0f);
        // The 300 ms fade ends well inside FLASH_DURATION_MILLIS, so the callback runs with the
        // text fully shown.
        textView.animate().alpha(1f).setDuration(300);
        if (onFinished != null) {
            // The callback runs on the view's UI thread. A second flash within 2500 ms leaves the
            // first callback pending, so both run.
            textView.postDelayed(() -> onFinished.onFlashFinished(textView), FLASH_DURATION_MILLIS);
        }
    }
}
