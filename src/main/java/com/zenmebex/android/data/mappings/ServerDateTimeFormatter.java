/*
 * Turns server time strings into display text. parse reads a string with the shared server format,
 * and format renders the resulting Date with the caller's pattern in the zone given to the
 * constructor. The string overload chains the two, so a missing or bad time yields null rather
 * than an exception.
 */
package com.zenmebex.android.data.mappings;

import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Renders server times with a given pattern in one time zone, e.g. "2024-05-06T14:30:00Z" with
 * "MMM d, yyyy h:mm a" in America/New_York gives "May 6, 2024 10:30 AM".
 */
public class ServerDateTimeFormatter {

    static final String LOG_TAG = "org.tmpa.zenmebex.orgapp.ServerDateTimeFormatter";

    /**
     * Set on each new formatter, so the output is wall-clock time in this zone, since a parsed
     * Date carries no zone of its own.
     */
    final TimeZone timeZone;

    public ServerDateTimeFormatter(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * A null or unparseable server time gives null.
     */
    public String format(String serverDate, String pattern) {
        Date date = parse(serverDate);
        return date != null ? format(date, pattern) : null;
    }

    public String format(Date date, String pattern) {
        // A fresh formatter on each call keeps the zone set below local to this call. Month and
        // weekday names follow the device locale.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    static Date parse(String serverDate) {
        if (serverDate == null) return null;
        try {
            return DateFormats.getServerFormat().parse(serverDate);
        } catch (ParseException e) {
            Log.w(LOG_TAG, "Unparseable server time " + serverDate);
            return null;
        }
    }
}
