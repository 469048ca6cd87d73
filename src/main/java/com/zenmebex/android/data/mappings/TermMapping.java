/*
 * Maps term records into the gathering's term table. Record is the only class, and getContentUri
 * targets the term provider for the gathering's id. toContentValues copies the server id into _id
 * along with the category, name, color and position.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.TermProvider;

/**
 * The terms of every category, which events, exhibitors and attendees are tagged with.
 */
public class TermMapping extends SimpleMapping {

    public TermMapping() {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> clazz, Gathering gathering) {
        return TermProvider.getContentUri(gathering.getId());
    }

    public static class Record extends EntityJsonRecord {

        Long category_id;
        String name;
        String color;
        Integer position;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            // The capacity matches the five puts below. A null category_id, color or position is
            // stored as NULL.
            ContentValues values = new ContentValues(5);
            values.put("_id", id);
            values.put("category_id", category_id);
            values.put("name", name);
            values.put("color", color);
            values.put("position", position);
            return values;
        }
    }
}
