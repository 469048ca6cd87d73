/*
 * Maps badge-award records, each pairing an attendee_id with a badge_id, to rows of the
 * gathering's badge-award table through SimpleMapping.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.BadgeAwardProvider;

/**
 * Which attendee earned which badge; the leaderboard counts these.
 */
public class BadgeAwardMapping extends SimpleMapping {

    public BadgeAwardMapping() {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> clazz, Gathering gathering) {
        return BadgeAwardProvider.getContentUri(gathering.getId());
    }

    public static class Record extends EntityJsonRecord {

        Long attendee_id;
        Long badge_id;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            // The award's own id becomes _id. The two linked ids are copied as they are, so a
            // missing one stays NULL.
            ContentValues values = new ContentValues(3);
            values.put("_id", id);
            values.put("attendee_id", attendee_id);
            values.put("badge_id", badge_id);
            return values;
        }
    }
}
