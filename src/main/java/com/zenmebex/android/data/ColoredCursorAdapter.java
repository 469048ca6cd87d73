/*
 * A cursor adapter whose bindView first sets each mapped view's text colour from the shared
 * ColorMap, then lets SimpleCursorAdapter copy the from columns into the to views.
 */
package com.zenmebex.android.data;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.UI;

import java.util.Map;

/**
 * A SimpleCursorAdapter that gives each row's views the design's text colours, keyed by view id.
 */
public class ColoredCursorAdapter extends SimpleCursorAdapter {
    final ColorMap colors;
    /**
     * Keys are view ids within the row layout, and each value is the colour role that view gets.
     */
    final Map<Integer, ColorMap.TextColor> textColors;

    public ColoredCursorAdapter(ColorMap colors, Map<Integer, ColorMap.TextColor> textColors, Context context, int layout, Cursor c, String[] from, int[] to) {
        this(colors, textColors, context, layout, c, from, to, false);
    }

    public ColoredCursorAdapter(ColorMap colors, Map<Integer, ColorMap.TextColor> textColors, Context context, int layout, Cursor c, String[] from, int[] to, boolean autoRequery) {
        // autoRequery becomes FLAG_AUTO_REQUERY; false passes no flags.
        super(context, layout, c, from, to, autoRequery ? FLAG_AUTO_REQUERY : 0);
        this.colors = colors;
        this.textColors = textColors;
    }

    public ColoredCursorAdapter(ColorMap colors, Map<Integer, ColorMap.TextColor> textColors, Context context, int layout, String[] from, int[] to) {
        // Starts with no cursor, so there are no rows until a cursor is swapped or changed in.
        this(colors, textColors, context, layout, null, from, to);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Colours are reapplied on every bind because list rows are recycled.
        UI.setTextColors(colors, view, textColors);
        // Colours are set first, then the column values are bound.
        super.bindView(view, context, cursor);
    }
}
