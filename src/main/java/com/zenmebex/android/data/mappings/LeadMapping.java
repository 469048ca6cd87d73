/*
 * Maps the user's scanned leads to rows of the gathering's lead table through SimpleMapping. The
 * scan time is stored twice: once as the raw server string and once formatted for display.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.LeadProvider;
import com.zenmebex.android.util.TimeFormats;
import com.google.gson.JsonElement;

/**
 * Leads the user scanned. As when a lead is scanned on the device, sort_scanned_at keeps the server
 * time and scanned_at shows it in the gathering's time zone.
 */
public class LeadMapping extends SimpleMapping {

    public LeadMapping() {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> clazz, Gathering gathering) {
        return LeadProvider.getContentUri(gathering.getId());
    }

    public static class Record extends EntityJsonRecord {

        String lead_code;
        String name;
        String organization;
        String job_title;
        String scanned_at;
        String notes;
        /** JSON null when the lead was uploaded without any, as the upload sends an empty column. */
        JsonElement custom_values;
        String removed_at;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            // A formatter is built on every call from the gathering's time zone, so the displayed
            // time follows that zone rather than the device's.
            ServerDateTimeFormatter formatter = new ServerDateTimeFormatter(gathering.getTimeZone());
            ContentValues values = new ContentValues(10);
            values.put("_id", id);
            values.put("lead_code", lead_code);
            values.put("name", name);
            values.put("organization", organization);
            values.put("job_title", job_title);
            // The display pattern is a string resource that TimeFormats picks for this gathering
            // under monthDayYearHourMinute.
            values.put("scanned_at", formatter.format(scanned_at, resources.getString(TimeFormats.getFormats(gathering)
                .get(TimeFormats.FormatName.monthDayYearHourMinute))));
            // The raw server string is kept as it is, so sorting does not depend on the display
            // format.
            values.put("sort_scanned_at", scanned_at);
            values.put("notes", notes);
            // A missing field and a JSON null both store NULL. Any other element is stored as its
            // JSON text.
            values.put("custom_values", custom_values != null && !custom_values.isJsonNull() ? custom_values.toString() : null);
            values.put("removed_at", removed_at);
            return values;
        }
    }
}
