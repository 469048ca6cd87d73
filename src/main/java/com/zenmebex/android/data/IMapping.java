/*
 * getContentUri takes a gathering as well as a record class, so one mapping can write into
 * whichever gathering's database is being loaded.
 */
package com.zenmebex.android.data;

import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.mappings.IJsonRecord;

/**
 * How one resource's JSON records are stored: its record class, the classes of the records nested
 * in it, and the content URI each class is written to.
 */
public interface IMapping {
    Class<? extends IJsonRecord> getRecordClass();

    Class<? extends IJsonRecord>[] getAssociatedRecordClasses();

    Uri getContentUri(Class<? extends IJsonRecord> recordClass, Gathering gathering);
}
