/*
 * Base for the app's own form screens: the subclasses supply their buttons, text fields and a
 * title resource, and applyDesignCustomizations tints them all with the toolbar colour of the
 * current design. A subclass calls it only after its views exist, since buttons() and
 * editTextViews() return them.
 */
package com.zenmebex.android.activities;

import android.content.res.ColorStateList;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.ViewCompat;

import com.zenmebex.android.Activity;

/**
 * A form screen of the app itself (sign-in, password request), styled with the current design.
 */
public abstract class AppActivity extends Activity {

    /**
     * The arrays must hold bound views; a null element would fail when it is tinted.
     */
    protected abstract AppCompatButton[] buttons();

    protected abstract AppCompatEditText[] editTextViews();

    protected abstract int actionBarTitleResource();

    /** Sets the title and tints the form's buttons and fields with the toolbar colour. */
    @Override
    protected void applyDesignCustomizations() {
        super.applyDesignCustomizations();
        setTitle(actionBarTitleResource());
        ColorStateList tint = ColorStateList.valueOf(toolbarColor());
        for (AppCompatButton button : buttons()) {
            ViewCompat.setBackgroundTintList(button, tint);
        }
        for (AppCompatEditText editText : editTextViews()) {
            ViewCompat.setBackgroundTintList(editText, tint);
        }
    }
}
