/*
 * Wraps a cursor so callers can read the current row by column name without resolving indexes or
 * testing for NULL. Every getter goes through index, which turns a missing column or a NULL value
 * into -1. Callers position the cursor themselves, except for getStringArray, which walks every
 * row on its own.
 */
package com.zenmebex.android.util;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads columns of the cursor's current row by name. A missing column or SQL NULL gives null for
 * the object getters and 0 or false for the primitive ones.
 */
public class CursorHelper {

    private final Cursor cursor;

    /**
     * The cursor may be null; getStringArray then returns an empty list.
     */
    public CursorHelper(Cursor cursor) {
        this.cursor = cursor;
    }

    private int index(String column) {
        int index = cursor.getColumnIndex(column);
        // Folding absence and NULL into a single -1 is what lets each getter fall back to its
        // default.
        return index >= 0 && !cursor.isNull(index) ? index : -1;
    }

    public String getString(String column) {
        int index = index(column);
        return index >= 0 ? cursor.getString(index) : null;
    }

    public long getLong(String column) {
        int index = index(column);
        return index >= 0 ? cursor.getLong(index) : 0;
    }

    public Integer getInt(String column) {
        int index = index(column);
        // Unlike getLong and getDouble, the boxed Integer keeps NULL distinguishable from 0.
        return index >= 0 ? cursor.getInt(index) : null;
    }

    public double getDouble(String column) {
        int index = index(column);
        return index >= 0 ? cursor.getDouble(index) : 0;
    }

    public boolean getBoolean(String column) {
        int index = index(column);
        // Any nonzero integer reads as true, e.g. 1 or -1.
        return index >= 0 && cursor.getInt(index) != 0;
    }

    /**
     * The column's value in every row, in cursor order. The cursor is left after its last row.
     */
    public List<String> getStringArray(String column) {
        List<String> values = new ArrayList<>();
        if (cursor == null) {
            return values;
        }
        // Rewinding to before the first row makes the read start at row 0, whatever the cursor's
        // earlier position.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            values.add(getString(column));
        }
        return values;
    }
}
