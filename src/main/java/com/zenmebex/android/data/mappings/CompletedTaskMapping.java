/*
 * Converts a completed-task record into three columns (_id, task_id, completed_at) for the
 * gathering's completed-task URI. Its null getAssociatedRecords repeats the behaviour it already
 * inherits from EntityJsonRecord.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.CompletedTaskProvider;

import java.util.List;
import java.util.Map;

public class CompletedTaskMapping extends SimpleMapping {

    public CompletedTaskMapping() {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> clazz, Gathering gathering) {
        return CompletedTaskProvider.getContentUri(gathering.getId());
    }

    public static class Record extends EntityJsonRecord {

        Long task_id;
        String completed_at;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(3);
            values.put("_id", id);
            values.put("task_id", task_id);
            // completed_at is stored as the raw server string. No time-zone formatting is applied
            // here, unlike awarded_at in CreditAwardMapping.
            values.put("completed_at", completed_at);
            return values;
        }

        @Override
        public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
            return null;
        }

    }

}
