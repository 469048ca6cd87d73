/*
 * Tests the section headers chosen by SectionManager implementations. A helper hands a
 * MatrixCursor to onLoadFinished and then walks it, calling updateView on a row that holds a
 * section_header TextView. For each row it records the header text, or null when the header is
 * hidden. The cases cover sections by first letter, by whole value, and by day in the gathering's
 * time zone.
 */
package com.zenmebex.android.widget;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.util.TimeFormats;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SectionManagerTest {

    /**
     * The header each row shows after the manager has seen the cursor; null where it is hidden.
     */
    static List<String> headers(SectionManager manager, String column, String... values) {
        // Any single column name works; the _id column is added beside it, numbered from 0.
        MatrixCursor cursor = new MatrixCursor(new String[] { "_id", column });
        for (int i = 0; i < values.length; i++) {
            cursor.addRow(new Object[] { i, values[i] });
        }
        // The manager is given the whole cursor before any row is shown.
        manager.onLoadFinished(cursor);
        LinearLayout row = new LinearLayout(RuntimeEnvironment.getApplication());
        TextView header = new TextView(row.getContext());
        header.setId(R.id.section_header);
        row.addView(header);
        List<String> shown = new ArrayList<>();
        while (cursor.moveToNext()) {
            manager.updateView(row, cursor);
            // A header is visible only on the first row of each section, so the rest of the
            // section records null.
            shown.add(header.getVisibility() == View.VISIBLE ? header.getText().toString() : null);
        }
        return shown;
    }

    @Test
    public void alphabeticalGroupsByFirstLetterOthersByWholeValue() {
        // Both names starting with a and A fall under A, so letter case is ignored, and the null
        // value gets no header.
        assertEquals(Arrays.asList("A", null, "B", null),
                headers(SectionManager.createSectionManager(SectionManager.ALPHABETICAL, "last_name"), "last_name", "adams", "Allen", "Baker", null));
        // Any kind other than ALPHABETICAL used here groups rows by their whole value, so the two
        // equal values share one header.
        assertEquals(Arrays.asList("Acme", null, "Beta"),
                headers(SectionManager.createSectionManager("value", "group_name"), "group_name", "Acme", "Acme", "Beta"));
    }

    @Test
    public void dateSectionsAreDaysInTheGatheringsTimeZone() {
        Gathering gathering = new Gson().fromJson("{time_zone:'America/New_York'}", Gathering.class);
        // The pattern comes from the app's own format resources, so the expected strings follow
        // that format.
        String pattern = RuntimeEnvironment.getApplication().getString(
                TimeFormats.getFormats(gathering).get(TimeFormats.FormatName.weekdayMonthDayYear));
        // 02:00Z on May 7 is still May 6 in New York
        assertEquals(Arrays.asList("Monday, May 6, 2024", null, "Tuesday, May 7, 2024"),
                headers(new DateValueSectionManager("starts_at", gathering, pattern), "starts_at",
                        "2024-05-06T15:00:00Z", "2024-05-07T02:00:00Z", "2024-05-07T14:00:00Z"));
    }
}
