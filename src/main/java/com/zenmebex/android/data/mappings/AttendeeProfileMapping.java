/*
 * Maps the user's single attendee-profile object to one row of the gathering's profile table, with
 * SimpleMapping given Record as its record class. getContentUri always returns the profile table's
 * URI. Record.toContentValues copies each public field into the column of the same name and stores
 * custom_values as JSON text.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.AttendeeProfileProvider;
import com.google.gson.JsonObject;

/**
 * The user's own attendee profile, a single JSON object. The same Record is filled from the edit
 * form and sent back when the profile is uploaded.
 */
public class AttendeeProfileMapping extends SimpleMapping {

    public AttendeeProfileMapping() {
        // Hands Record to SimpleMapping as the class of the record to read.
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> clazz, Gathering gathering) {
        // The clazz argument is ignored, so any record class asked about gets the profile table.
        return AttendeeProfileProvider.getContentUri(gathering.getId());
    }

    /**
     * Fields are public and named like their columns, so the profile form can set them by column
     * name.
     */
    public static class Record extends EntityJsonRecord {

        public String prefix_name;
        public String first_name;
        public String last_name;
        public String full_name;
        public String organization;
        public String job_title;
        public String display_email;
        public String display_telephone;
        public String website;
        public String twitter;
        public String facebook_username;
        public String linked_in_url;
        public String display_address;
        public String display_street;
        public String display_street2;
        public String display_city;
        public String display_state;
        public String display_zip;
        public String display_country;
        public String biography_text;
        public String biography_html;
        public String avatar_image_url;
        /**
         * These are boxed Booleans, so a flag that was never set stays null and is stored as NULL
         * rather than false.
         */
        public Boolean display_profile;
        public Boolean private_messages;
        public JsonObject custom_values;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            // The 26 columns are _id plus the 25 fields above, each put under its own name.
            ContentValues values = new ContentValues(26);
            values.put("_id", id);
            values.put("prefix_name", prefix_name);
            values.put("first_name", first_name);
            values.put("last_name", last_name);
            values.put("full_name", full_name);
            values.put("organization", organization);
            values.put("job_title", job_title);
            values.put("display_email", display_email);
            values.put("display_telephone", display_telephone);
            values.put("website", website);
            values.put("twitter", twitter);
            values.put("facebook_username", facebook_username);
            values.put("linked_in_url", linked_in_url);
            values.put("display_address", display_address);
            values.put("display_street", display_street);
            values.put("display_street2", display_street2);
            values.put("display_city", display_city);
            values.put("display_state", display_state);
            values.put("display_zip", display_zip);
            values.put("display_country", display_country);
            values.put("biography_text", biography_text);
            values.put("biography_html", biography_html);
            values.put("avatar_image_url", avatar_image_url);
            values.put("display_profile", display_profile);
            values.put("private_messages", private_messages);
            // The JSON object is stored as its serialized text, and NULL when absent.
            values.put("custom_values", custom_values != null ? custom_values.toString() : null);
            return values;
        }
    }
}
