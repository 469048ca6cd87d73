/*
 * Maps the user's personal events to rows of the gathering's personal-event table through
 * SimpleMapping. The start and end are each stored twice: as the raw server strings and as times
 * formatted in the gathering's time zone.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.PersonalEventProvider;
import com.zenmebex.android.util.TimeFormats;

/**
 * Events the user put on their own schedule. Their times are shown in the gathering's zone, in
 * the same start_time and end_time columns events use, so the schedule can list both.
 */
public class PersonalEventMapping extends SimpleMapping {

    public PersonalEventMapping() {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> clazz, Gathering gathering) {
        return PersonalEventProvider.getContentUri(gathering.getId());
    }

    public static class Record extends EntityJsonRecord {

        String uuid;
        String name;
        String description;
        String start_date;
        String end_date;
        String removed_at;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            // The formatter follows the gathering's time zone rather than the device's.
            ServerDateTimeFormatter formatter = new ServerDateTimeFormatter(gathering.getTimeZone());
            // The hour-minute pattern is a string resource that TimeFormats picks for this
            // gathering. It is looked up once and used for both the start and the end.
            String pattern = resources.getString(TimeFormats.getFormats(gathering).get(TimeFormats.FormatName.hourMinute));
            ContentValues values = new ContentValues(9);
            values.put("_id", id);
            values.put("uuid", uuid);
            values.put("name", name);
            values.put("description", description);
            // The raw strings are kept in starts_at and ends_at, so ordering does not depend on
            // the display format.
            values.put("starts_at", start_date);
            values.put("ends_at", end_date);
            values.put("start_time", formatter.format(start_date, pattern));
            values.put("end_time", formatter.format(end_date, pattern));
            values.put("removed_at", removed_at);
            return values;
        }
    }
}
