/*
 * Converts between server timestamp text and millisecond times, and renders times as relative
 * phrases. getDateInMillis accepts any DateFormat, such as a fresh one from getServerFormat.
 */
package com.zenmebex.android.util;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormats {

    static final String LOG_TAG = "org.tmpa.zenmebex.orgapp.DateFormats";

    /**
     * ISO 8601 in UTC, for example "2024-05-01T14:30:00Z". Formatting always gives the same width
     * and zone, so stored values sort as text; parsing also accepts an offset such as "+02:00".
     * A new instance is returned each time because SimpleDateFormat is not thread-safe.
     */
    public static DateFormat getServerFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        // With UTC set, the XXX pattern writes "Z" for the zone when formatting.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Returns 0 when the date is null or cannot be parsed.
     */
    public static long getDateInMillis(String date, DateFormat format) {
        if (date == null) {
            return 0;
        }
        try {
            // Text that begins with a valid date still parses even with trailing characters;
            // ParseException comes only when the start is unreadable.
            return format.parse(date).getTime();
        } catch (ParseException e) {
            Log.w(LOG_TAG, "Unparseable date " + date);
            // Null input also gives 0, so callers cannot tell a missing date from a malformed one.
            return 0;
        }
    }

    /**
     * Relative to now, for example "5 minutes ago" or "2 days ago".
     */
    public static String getTimeAgo(long timeInMillis) {
        // A minimum resolution of one minute makes anything under a minute read as "0 minutes
        // ago"; future times read as "in 5 minutes".
        return DateUtils.getRelativeTimeSpanString(timeInMillis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
