/*
 * Maps a comment JSON record to ContentValues and sends every comment to a content URI fixed at
 * construction, not one derived from the gathering. The record flattens its nested author into
 * separate author_* columns. It returns null from getAssociatedRecords, so a comment brings no
 * child rows.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Author;
import com.zenmebex.android.data.configuration.Gathering;

import java.util.List;
import java.util.Map;

public class CommentMapping extends SimpleMapping {

    /**
     * This is the single target for every record. getContentUri ignores both its class and its
     * gathering arguments and returns it.
     */
    private Uri contentUri;

    public CommentMapping(Uri contentUri) {
        super(Record.class);
        this.contentUri = contentUri;
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> clazz, Gathering gathering) {
        return contentUri;
    }

    public static class Record implements IJsonRecord {

        Long id;
        String text;
        String short_text;
        String resource_type;
        Long resource_id;
        String created_at;
        Author author;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(9);
            values.put("_id", id);
            values.put("text", text);
            values.put("short_text", short_text);
            // The JSON field resource_type is stored under the "kind" column, not under a column
            // of its own name.
            values.put("kind", resource_type);
            values.put("resource_id", resource_id);
            values.put("created_at", created_at);
            // Each author column is put only when its value is non-null. A missing author or
            // author part leaves that key out of the ContentValues rather than storing null.
            if (author != null) {
                if (author.getName() != null) {
                    values.put("author_name", author.getName());
                }
                if (author.getLink() != null) {
                    values.put("author_link", author.getLink());
                }
                if (author.getPhoto() != null) {
                    // Only the photo's URL is kept, under author_photo_url; the null check is on
                    // the photo object, not on the URL.
                    values.put("author_photo_url", author.getPhoto().getUrl());
                }
            }
            return values;
        }

        @Override
        public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
            // Returns null rather than an empty map: a comment carries no nested records to store.
            return null;
        }
    }

}
