/*
 * Builds an event row's display and sort texts from its server times. Each method looks up a
 * pattern string through the gathering's map of format names to string resources, then formats in
 * the event's zone through the base class. The raw server string is passed down each time, so a
 * null or unparseable time gives null. formatEventDayTime parses its start twice, once for the day
 * and once for the time.
 */
package com.zenmebex.android.data.mappings;

import android.content.res.Resources;

import com.zenmebex.android.util.TimeFormats;

import java.util.Map;
import java.util.TimeZone;

/**
 * The texts an event row shows for its server times, all in the event's own zone and in the
 * gathering's display patterns.
 */
public class ServerEventDateTimeFormatter extends ServerDateTimeFormatter {

    /**
     * Fixed width, so the sort_ columns order correctly as text.
     */
    static final String SORT_PATTERN = "yyyy-MM-dd-HH:mm";

    final Resources resources;
    /**
     * Maps each format name to a string resource id. Every name a method asks for must be present,
     * because a missing entry fails when pattern unboxes it.
     */
    final Map<TimeFormats.FormatName, Integer> formats;

    public ServerEventDateTimeFormatter(Resources resources, TimeZone eventZone, Map<TimeFormats.FormatName, Integer> formats) {
        super(eventZone);
        this.resources = resources;
        this.formats = formats;
    }

    String pattern(TimeFormats.FormatName name) {
        // The pattern text is read from resources on every call, not cached.
        return resources.getString(formats.get(name));
    }

    /**
     * A null pattern gives the hour and minute, e.g. "9:30 AM".
     */
    public String formatEventTime(String serverDate, String pattern) {
        return format(serverDate, pattern != null ? pattern : pattern(TimeFormats.FormatName.hourMinute));
    }

    /** e.g. "May 6, 2024" */
    public String formatEventDate(String serverDate) {
        return format(serverDate, pattern(TimeFormats.FormatName.monthDayYear));
    }

    /** e.g. "Monday, May 6"; events of one day share this text. */
    public String formatEventDay(String serverDate) {
        return format(serverDate, pattern(TimeFormats.FormatName.weekdayMonthDay));
    }

    /**
     * e.g. "Monday, May 6, 9:30 AM - 10:30 AM", or without the end when there is none.
     */
    public String formatEventDayTime(String startDate, String endDate) {
        String dayTime = formatEventDay(startDate) + ", " + formatEventTime(startDate, null);
        // The end keeps only its time, so an end on a later day still shows just its hour and
        // minute.
        return endDate != null ? dayTime + " - " + formatEventTime(endDate, null) : dayTime;
    }

    public String formatSortDate(String serverDate) {
        // The fields are zero-padded, 24-hour and ordered from year down to minute. Nine in the
        // morning gives 09, which sorts before 14 as plain text.
        return format(serverDate, SORT_PATTERN);
    }
}
