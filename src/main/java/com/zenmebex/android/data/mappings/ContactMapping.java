/*
 * Maps a contact JSON record onto a row for the gathering's contact content URI. Each of the
 * record's fields is copied one-to-one into a column of the same name, plus the inherited id as
 * "_id". A null field is written as an explicit null value rather than being left out.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.ContactProvider;

public class ContactMapping extends SimpleMapping {

    public ContactMapping() {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> clazz, Gathering gathering) {
        return ContactProvider.getContentUri(gathering.getId());
    }

    public static class Record extends EntityJsonRecord {

        String uuid;
        String first_name;
        String last_name;
        String organization;
        String job_title;
        String phone;
        String email;
        String note;
        String color;
        Long person_id;
        String person_kind;
        String avatar_image_url;
        /**
         * Boxed Boolean, so an absent value stays null and is put as null instead of defaulting to
         * false.
         */
        Boolean user_contact;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            // Created without a capacity hint, unlike the other mappings; fourteen columns are
            // put, counting "_id".
            ContentValues values = new ContentValues();
            values.put("_id", id);
            values.put("uuid", uuid);
            values.put("first_name", first_name);
            values.put("last_name", last_name);
            values.put("organization", organization);
            values.put("job_title", job_title);
            values.put("phone", phone);
            values.put("email", email);
            values.put("note", note);
            values.put("color", color);
            values.put("person_id", person_id);
            values.put("person_kind", person_kind);
            values.put("avatar_image_url", avatar_image_url);
            values.put("user_contact", user_contact);
            return values;
        }

    }

}
