/*
 * Maps a credit award record onto a row for the gathering's credit-award URI. Alongside the raw
 * awarded_at string it stores a display_awarded_at value. That value is formatted in the
 * gathering's time zone using the gathering's month-day-year-hour-minute pattern.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.CreditAwardProvider;
import com.zenmebex.android.util.TimeFormats;

public class CreditAwardMapping extends SimpleMapping {

    public CreditAwardMapping() {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> clazz, Gathering gathering) {
        return CreditAwardProvider.getContentUri(gathering.getId());
    }

    public static class Record extends EntityJsonRecord {

        String awarded_at;
        String label;
        String amount;
        long event_id;
        String event_name;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {

            // A new formatter is built for each record, using the gathering's time zone rather
            // than any per-event zone.
            ServerDateTimeFormatter formatter = new ServerDateTimeFormatter(gathering.getTimeZone());
            ContentValues values = new ContentValues(7);
            values.put("_id", id);
            values.put("label", label);
            values.put("amount", amount);
            values.put("event_id", event_id);
            values.put("event_name", event_name);
            values.put("awarded_at", awarded_at);
            // getFormats(gathering) yields a map whose value for monthDayYearHourMinute is passed
            // to getString, so it is a string resource id. getString then turns that id into the
            // pattern the formatter applies to awarded_at.
            values.put("display_awarded_at", formatter.format(awarded_at,
                resources.getString(TimeFormats.getFormats(gathering)
                    .get(TimeFormats.FormatName.monthDayYearHourMinute))));

            return values;
        }
    }

}
