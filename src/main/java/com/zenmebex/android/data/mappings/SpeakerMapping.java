/*
 * Maps speaker records from the server into rows of the gathering's speaker table. The constructor
 * registers Record as the only class. getContentUri sends every write to the speaker provider for
 * the gathering's id, and toContentValues copies each field into its own column.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.SpeakerProvider;

/**
 * Speakers; events point at them through their speakers list.
 */
public class SpeakerMapping extends SimpleMapping {

    public SpeakerMapping() {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> clazz, Gathering gathering) {
        return SpeakerProvider.getContentUri(gathering.getId());
    }

    public static class Record extends EntityJsonRecord {

        String full_name;
        String last_name;
        String bio;
        String job_title;
        String organization;
        String photo_url;
        String kind;
        Integer featured_position;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(9);
            // The server id becomes the row's _id.
            values.put("_id", id);
            values.put("full_name", full_name);
            // the name the event lists and their search read
            values.put("event_speaker_name", full_name);
            values.put("last_name", last_name);
            values.put("bio", bio);
            values.put("job_title", job_title);
            values.put("organization", organization);
            values.put("photo_url", photo_url);
            values.put("kind", kind);
            // A null field is put as SQL NULL, so a speaker with no featured_position still writes
            // that column, as empty.
            values.put("featured_position", featured_position);
            return values;
        }
    }
}
