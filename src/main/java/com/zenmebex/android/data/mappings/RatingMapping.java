/*
 * Maps the user's ratings to rows of the gathering's rating table through SimpleMapping, one row
 * per rated resource and kind.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.RatingProvider;

/**
 * The user's ratings, one per resource_id and kind.
 */
public class RatingMapping extends SimpleMapping {

    public RatingMapping() {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> clazz, Gathering gathering) {
        return RatingProvider.getContentUri(gathering.getId());
    }

    public static class Record extends EntityJsonRecord {

        Long resource_id;
        String kind;
        Integer amount;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            // The inherited id is never written. A rating is identified by resource_id together
            // with kind, and amount holds its value.
            ContentValues values = new ContentValues(3);
            values.put("resource_id", resource_id);
            values.put("kind", kind);
            values.put("amount", amount);
            return values;
        }
    }
}
