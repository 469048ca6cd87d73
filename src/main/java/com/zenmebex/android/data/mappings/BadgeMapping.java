/*
 * Maps badge definitions (name, description and image URL) to rows of the gathering's badge table
 * through SimpleMapping. Each badge is keyed by its id, which BadgeAwardMapping's rows hold as
 * badge_id.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.BadgeProvider;

/**
 * The badges attendees can earn.
 */
public class BadgeMapping extends SimpleMapping {

    public BadgeMapping() {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> clazz, Gathering gathering) {
        return BadgeProvider.getContentUri(gathering.getId());
    }

    public static class Record extends EntityJsonRecord {

        String name;
        String badge_description;
        String image_url;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            // The inherited id becomes _id, and every other field is put under its own name.
            ContentValues values = new ContentValues(4);
            values.put("_id", id);
            values.put("name", name);
            values.put("badge_description", badge_description);
            values.put("image_url", image_url);
            return values;
        }
    }
}
