/*
 * Maps each named display format to the string resource that holds its pattern. The map is built
 * once in a static block; callers resolve the resource and format dates with the pattern.
 */
package com.zenmebex.android.util;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.Gathering;

import java.util.EnumMap;
import java.util.Map;

/**
 * The date patterns (SimpleDateFormat) dates are shown with, as string resources so each language
 * can have its own.
 */
public class TimeFormats {

    /**
     * Each constant needs an entry in the static block below, or the map from getFormats lacks it.
     */
    public enum FormatName {
        /** "9:30 AM" */
        hourMinute,
        /** "May 6, 2024" */
        monthDayYear,
        /** "Monday, May 6" */
        weekdayMonthDay,
        /** "Monday, May 6, 2024" */
        weekdayMonthDayYear,
        /** "May 6, 2024 9:30 AM" */
        monthDayYearHourMinute
    }

    /**
     * EnumMap iterates in declaration order, and the static block gives every constant an entry,
     * so a lookup by FormatName never returns null.
     */
    private static final Map<FormatName, Integer> FORMATS = new EnumMap<>(FormatName.class);

    static {
        FORMATS.put(FormatName.hourMinute, R.string.time_format_hour_minute);
        FORMATS.put(FormatName.monthDayYear, R.string.time_format_month_day_year);
        FORMATS.put(FormatName.weekdayMonthDay, R.string.time_format_weekday_month_day);
        FORMATS.put(FormatName.weekdayMonthDayYear, R.string.time_format_weekday_month_day_year);
        FORMATS.put(FormatName.monthDayYearHourMinute, R.string.time_format_month_day_year_hour_minute);
    }

    /**
     * The string resource of each pattern. Every gathering uses the same patterns; its time zone
     * is applied by whoever formats with them.
     */
    public static Map<FormatName, Integer> getFormats(Gathering gathering) {
        // Callers receive the shared map itself, not a copy, so it must be treated as read-only.
        return FORMATS;
    }
}
