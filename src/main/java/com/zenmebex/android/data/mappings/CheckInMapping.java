/*
 * Maps a check-in JSON record onto a row for the check-in content URI of the given gathering. The
 * URI comes from the gathering id alone, so the class argument is ignored. The nested record
 * copies its fields straight into ContentValues, with the inherited id stored under "_id".
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.CheckInProvider;

public class CheckInMapping extends SimpleMapping {

    public CheckInMapping() {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> clazz, Gathering gathering) {
        return CheckInProvider.getContentUri(gathering.getId());
    }

    public static class Record extends EntityJsonRecord {

        String kind;
        String checked_in_at;
        /**
         * These two ids are primitive longs, so they are always written as numbers and never as
         * SQL null; a value left unset stays 0.
         */
        long resource_id;
        long attendee_id;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(5);
            values.put("_id", id);
            values.put("kind", kind);
            values.put("checked_in_at", checked_in_at);
            values.put("resource_id", resource_id);
            values.put("attendee_id", attendee_id);
            return values;
        }
    }

}
