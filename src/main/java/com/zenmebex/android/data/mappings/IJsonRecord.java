/*
 * Contract for one parsed JSON record: toContentValues builds its row, using Resources and the
 * gathering for values that depend on them, and getAssociatedRecords hands out its nested records.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;

import com.zenmebex.android.data.configuration.Gathering;

import java.util.Map;

/**
 * One record parsed from a resource's JSON, turned into a row of its table.
 */
public interface IJsonRecord {
    ContentValues toContentValues(Resources resources, Gathering gathering);

    /**
     * The nested records by record class, or null when there are none. Raw, because implementers
     * narrow it and callers widen it.
     */
    @SuppressWarnings("rawtypes")
    Map getAssociatedRecords();
}
