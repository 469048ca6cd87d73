/*
 * Base for mappings that store a single record class. It keeps the class the subclass constructor
 * passes in and reports no associated classes, so each subclass supplies only getContentUri.
 */
package com.zenmebex.android.data.mappings;

import com.zenmebex.android.data.IMapping;

/**
 * A mapping of one record class with no child records. Subclasses give the content URI.
 */
public abstract class SimpleMapping implements IMapping {

    final Class<? extends IJsonRecord> recordClass;

    public SimpleMapping(Class<? extends IJsonRecord> recordClass) {
        this.recordClass = recordClass;
    }

    @Override
    public Class<? extends IJsonRecord> getRecordClass() {
        return recordClass;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<? extends IJsonRecord>[] getAssociatedRecordClasses() {
        // Returns an empty array, never null, so callers can loop over it without a check.
        return new Class[0];
    }
}
