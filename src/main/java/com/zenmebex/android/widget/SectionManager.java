/*
 * Computes section headers for cursor-backed list rows. After each new cursor, onLoadFinished
 * walks every row once and asks getSectionTitle for a title from the column's value. It records
 * each position where the title changes. updateView then looks up the row's position in that map.
 * Subclasses change the grouping only by overriding getSectionTitle, and NULL turns the feature
 * off.
 */
package com.zenmebex.android.widget;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.zenmebex.android.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Splits a sorted list into sections by the value of one column. onLoadFinished finds the rows
 * that start a section; updateView then shows the section_header view of those rows, with the
 * section's title, and hides it in every other row.
 */
public class SectionManager {

    /**
     * Shows no headers and does nothing.
     */
    public static final SectionManager NULL = new SectionManager(null) {
        @Override
        public void onLoadFinished(Cursor cursor) {
        }

        @Override
        public void updateView(View row, Cursor cursor) {
        }
    };

    /**
     * Group type whose sections are the first letter of the value, as in an index (A, B, ...).
     */
    public static final String ALPHABETICAL = "alphabetical";

    final String column;
    /**
     * Title of each section keyed by the cursor position of its first row.
     */
    final Map<Integer, String> sectionStarts = new HashMap<>();

    public SectionManager(String column) {
        this.column = column;
    }

    /**
     * ALPHABETICAL sections by first letter; any other type by the whole value.
     */
    public static SectionManager createSectionManager(String type, String column) {
        if (ALPHABETICAL.equals(type)) {
            return new SectionManager(column) {
                @Override
                protected String getSectionTitle(String value) {
                    // For example, "apple" and "Avocado" both give "A" and share a section, while
                    // empty and null values give no title.
                    return value == null || value.isEmpty() ? null : value.substring(0, 1).toUpperCase();
                }
            };
        }
        return new SectionManager(column);
    }

    /**
     * The title of the section a row with this value belongs to; rows with a null title start no
     * section of their own.
     */
    protected String getSectionTitle(String value) {
        return value;
    }

    /**
     * Must run before the cursor reaches the adapter. The cursor is left before its first row.
     */
    public void onLoadFinished(Cursor cursor) {
        sectionStarts.clear();
        if (cursor == null) {
            return;
        }
        // A column missing from the cursor gives -1, which stops the loop before the first row, so
        // no headers are shown.
        int index = cursor.getColumnIndex(column);
        String previous = null;
        cursor.moveToPosition(-1);
        while (index >= 0 && cursor.moveToNext()) {
            String title = getSectionTitle(cursor.getString(index));
            // Only a change of title starts a section. Titles A, A, null, A give starts at 0 and
            // 3, because the null row resets previous.
            if (title != null && !title.equals(previous)) {
                sectionStarts.put(cursor.getPosition(), title);
            }
            previous = title;
        }
        cursor.moveToPosition(-1);
    }

    /**
     * The cursor must be on the row the view shows.
     */
    public void updateView(View row, Cursor cursor) {
        TextView header = row.findViewById(R.id.section_header);
        // Rows whose layout has no section_header view are left untouched.
        if (header == null) {
            return;
        }
        String title = sectionStarts.get(cursor.getPosition());
        // Visibility is set on every bind, so a recycled view that once showed a header hides it
        // again, and GONE frees its space.
        header.setVisibility(title != null ? View.VISIBLE : View.GONE);
        header.setText(title);
    }
}
