/*
 * Binds one cursor row to a fixed set of text views. Colours are applied once at construction, and
 * each swapCursor rewrites the texts by pairing columns with viewIds by index.
 */
package com.zenmebex.android.util;

import android.content.Context;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmebex.android.data.configuration.ColorMap;

import java.util.Map;

/**
 * Shows the first row of a cursor in fixed text views of a container: column i goes to the view
 * with id viewIds[i], coloured by the text colour the map gives that id.
 */
public class SimpleViewAdapter {

    final ViewGroup container;
    final ColorMap colorMap;
    final Map<Integer, ColorMap.TextColor> textColors;
    final String[] columns;
    final int[] viewIds;

    public SimpleViewAdapter(Context context, ViewGroup container, ColorMap colorMap, Map<Integer, ColorMap.TextColor> textColors, String[] columns, int[] viewIds) {
        this.container = container;
        this.colorMap = colorMap;
        this.textColors = textColors;
        this.columns = columns;
        this.viewIds = viewIds;
        // Colouring here rather than on each swap means the views keep their colours across any
        // number of swaps.
        UI.setTextColors(colorMap, container, textColors);
    }

    /**
     * A null or empty cursor clears the views.
     */
    public void swapCursor(Cursor cursor) {
        // moveToFirst also positions the cursor for CursorHelper, which reads the current row.
        boolean hasRow = cursor != null && cursor.moveToFirst();
        CursorHelper row = new CursorHelper(cursor);
        // columns drives the loop, so viewIds needs at least as many entries, and every id must be
        // found in the container.
        for (int i = 0; i < columns.length; i++) {
            TextView view = container.findViewById(viewIds[i]);
            // A missing or NULL column also gives null, so it clears its view just as an empty
            // cursor does.
            view.setText(hasRow ? row.getString(columns[i]) : null);
        }
    }
}
