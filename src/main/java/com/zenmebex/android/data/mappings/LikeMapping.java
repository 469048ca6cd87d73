/*
 * Maps the user's likes to rows of the gathering's like table through SimpleMapping.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.LikeProvider;

/**
 * The user's likes. There is no _id column; a like is its resource_id and kind.
 */
public class LikeMapping extends SimpleMapping {

    public LikeMapping() {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> clazz, Gathering gathering) {
        return LikeProvider.getContentUri(gathering.getId());
    }

    public static class Record extends EntityJsonRecord {

        Long resource_id;
        String kind;
        String removed_at;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(3);
            // The inherited id is never written. The liked resource's id goes into entity_id, and
            // kind tells which sort of resource it is.
            values.put("entity_id", resource_id);
            values.put("kind", kind);
            // removed_at is copied as the server sends it, and is NULL when absent.
            values.put("removed_at", removed_at);
            return values;
        }
    }
}
