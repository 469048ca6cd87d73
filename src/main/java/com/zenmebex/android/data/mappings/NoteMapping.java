/*
 * Maps the user's notes, each with a path, title, text and removed_at, to rows of the gathering's
 * note table through SimpleMapping.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.NoteProvider;

/**
 * The user's notes.
 */
public class NoteMapping extends SimpleMapping {

    public NoteMapping() {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> clazz, Gathering gathering) {
        return NoteProvider.getContentUri(gathering.getId());
    }

    public static class Record extends EntityJsonRecord {

        String path;
        String title;
        String text;
        String removed_at;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(5);
            values.put("_id", id);
            values.put("path", path);
            values.put("title", title);
            values.put("text", text);
            // removed_at is copied as the server sends it, and is NULL when absent.
            values.put("removed_at", removed_at);
            return values;
        }
    }
}
