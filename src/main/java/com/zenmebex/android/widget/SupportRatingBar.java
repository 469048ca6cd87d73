/*
 * Passes the context, attributes and default style attribute straight to AppCompatRatingBar, which
 * supplies all of its behaviour.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;

/**
 * Rating bar whose stars take the app theme's tint on every API level.
 */
public class SupportRatingBar extends AppCompatRatingBar {

    public SupportRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
