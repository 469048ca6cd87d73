/*
 * Maps the gathering's members to rows of the member table through SimpleMapping. Each member is
 * stored with the name, organization, job title and avatar URL.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.MemberProvider;

/**
 * Members of the gathering.
 */
public class MemberMapping extends SimpleMapping {

    public MemberMapping() {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> clazz, Gathering gathering) {
        return MemberProvider.getContentUri(gathering.getId());
    }

    public static class Record extends EntityJsonRecord {

        String full_name;
        String last_name;
        String organization;
        String job_title;
        String avatar_image_url;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            // Unlike AttendeeMapping, no sort_name or lower-cased columns are derived here; names
            // are stored exactly as sent.
            ContentValues values = new ContentValues(6);
            values.put("_id", id);
            values.put("full_name", full_name);
            values.put("last_name", last_name);
            values.put("organization", organization);
            values.put("job_title", job_title);
            values.put("avatar_image_url", avatar_image_url);
            return values;
        }
    }
}
