/*
 * Paragraph span that reserves room for a filled circle plus a gap, and draws the circle centred
 * vertically on the paragraph's first line.
 */
package com.zenmebex.android.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * A bullet of the given radius in the text colour, followed by gapWidth pixels, before the first
 * line of the paragraph.
 */
public class BulletSpanWithRadius implements LeadingMarginSpan {

    private final int gapWidth;
    private final int radius;

    public BulletSpanWithRadius(int gapWidth, int radius) {
        this.gapWidth = gapWidth;
        this.radius = radius;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // Every line gets the same width, so wrapped lines align with the first line's text; e.g.
        // radius 4 and gap 8 reserve 16 pixels.
        return 2 * radius + gapWidth;
    }

    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        // Drawing only on the line where the span starts gives one bullet per paragraph, not one
        // per wrapped line.
        if (((Spanned) text).getSpanStart(this) == start) {
            // The paint is shared with text drawing, so its style is restored after filling.
            Paint.Style style = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            // dir is +1 for left-to-right and -1 for right-to-left text, so the centre sits radius
            // pixels inward from the margin edge x.
            canvas.drawCircle(x + dir * radius, (top + bottom) / 2.0f, radius, paint);
            paint.setStyle(style);
        }
    }
}
