/*
 * Delegates drawing, alpha, colour filter and opacity to the wrapped drawable, and only shifts the
 * canvas before drawing. The shift needs the hosting TextView as the drawable's callback, which is
 * how a compound drawable reaches its view. With any other callback, it draws wherever the
 * TextView placed it.
 */
package com.zenmebex.android.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Wraps a compound drawable so it sits at the top of its TextView, topOffset pixels below the
 * content top, instead of being centred on all lines of text. Bounds must be set on both.
 */
public class TopAlignedCompoundDrawable extends Drawable {

    private final Drawable drawable;
    private final int topOffset;

    public TopAlignedCompoundDrawable(Drawable drawable, int topOffset) {
        this.drawable = drawable;
        this.topOffset = topOffset;
    }

    @Override
    public void draw(Canvas canvas) {
        // Saving and restoring keeps the translation from affecting later drawing on the same
        // canvas.
        canvas.save();
        // TextView has already moved the canvas down so the drawable is centred in the space
        // between the compound paddings; this moves it back up to the top of that space.
        if (getCallback() instanceof TextView) {
            TextView textView = (TextView) getCallback();
            int space = textView.getHeight() - textView.getCompoundPaddingTop() - textView.getCompoundPaddingBottom();
            // For example, with a 100 px content space and a 20 px drawable, TextView centred it
            // 40 px down. Translating by −40 plus a topOffset of 4 leaves it 4 px below the top.
            canvas.translate(0, -(space - getBounds().height()) / 2f + topOffset);
        }
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }
}
