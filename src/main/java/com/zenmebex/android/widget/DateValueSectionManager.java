/*
 * Overrides only the section title of SectionManager. Each value is parsed with the server date
 * format and reformatted with the given pattern, so rows on the same day share a title and form
 * one section. Null or unparseable values give a null title and start no section.
 */
package com.zenmebex.android.widget;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.util.DateFormats;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Sections rows by the day of a column holding server-format dates, titled with the date pattern
 * in the gathering's time zone, e.g. "Monday, May 6, 2024".
 */
public class DateValueSectionManager extends SectionManager {

    final DateFormat serverFormat = DateFormats.getServerFormat();
    final DateFormat titleFormat;

    public DateValueSectionManager(String column, Gathering gathering, String datePattern) {
        super(column);
        titleFormat = new SimpleDateFormat(datePattern, Locale.getDefault());
        // Day boundaries follow the gathering's time zone rather than the device's, so a
        // late-evening time can fall on a different day than the device would show.
        titleFormat.setTimeZone(gathering.getTimeZone());
    }

    @Override
    protected String getSectionTitle(String value) {
        if (value == null) {
            return null;
        }
        try {
            return titleFormat.format(serverFormat.parse(value));
        } catch (ParseException e) {
            return null;
        }
    }
}
