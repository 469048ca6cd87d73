/*
 * Lists events in two tabs, upcoming and previous, plus a search fragment. Each tab's fragment
 * splits events at a cutoff one day before the current time in the gathering's time zone. It
 * groups rows into sections by start date, and the previous tab also replaces the default ordering
 * with newest first.
 */
package com.zenmebex.android.activities;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zenmebex.android.R;
import com.zenmebex.android.data.mappings.ServerDateTimeFormatter;
import com.zenmebex.android.fragments.AbstractEventListFragment;
import com.zenmebex.android.fragments.SearchableEventListFragment;
import com.zenmebex.android.util.TimeFormats;
import com.zenmebex.android.widget.DateValueSectionManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarActivity extends SearchableFilterableTabBarActivity<SearchableEventListFragment> {
    public CalendarActivity() {
        super("calendar", "event", R.menu.search_filter_menu, true);
    }

    @Override
    String getTrackingScreen() {
        // With featureType "calendar" this gives "calendar/show".
        return String.format("%s/show", featureType);
    }

    public static final class CalendarEventListFragment extends AbstractEventListFragment {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Resources resources = getActivity().getResources();
            // Sections read the starts_at column, which prepareQuery adds to every query.
            sectionManager = new DateValueSectionManager("starts_at", getGathering(), resources.getString(TimeFormats.getFormats(getGathering()).get(TimeFormats.FormatName.weekdayMonthDayYear)));
        }

        @Override
        protected void prepareQuery(Bundle arguments, List<String> columns, List<String> selections, List<String> selectionArgs, List<String> orderings) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(getGathering().getTimeZone());
            // Moving back one day keeps an event that ended, say, five hours ago in the upcoming
            // tab.
            calendar.add(Calendar.DAY_OF_MONTH, -1);

            Date yesterday = calendar.getTime();

            ServerDateTimeFormatter serverDateTimeFormatter = new ServerDateTimeFormatter(getGathering().getTimeZone());
            // The cutoff is passed as text, so it is compared as a string against the sort
            // columns.
            String timeToCompareAgainst = serverDateTimeFormatter.format(yesterday, "yyyy-MM-dd-HH:mm");

            // Any kind other than "upcoming" falls through to the previous list. An event counts
            // as upcoming if it ends after the cutoff, or has no end and starts at or after it;
            // the previous selection negates each test.
            if ("upcoming".equals(arguments.get("kind"))) {
                selections.add("sort_ends_at > ? OR (sort_ends_at IS NULL AND sort_starts_at >= ?)");
                selectionArgs.add(timeToCompareAgainst);
                selectionArgs.add(timeToCompareAgainst);
            } else {
                selections.add("sort_ends_at <= ? OR (sort_ends_at IS NULL AND sort_starts_at < ?)");
                selectionArgs.add(timeToCompareAgainst);
                selectionArgs.add(timeToCompareAgainst);
                // The default orderings are dropped so past events show the latest start first,
                // with ties broken by earlier end and then by name.
                orderings.clear();
                orderings.add("sort_starts_at DESC, sort_ends_at ASC, name ASC");
            }
            columns.add("starts_at");
        }
    }

    @Override
    Fragment getTabFragment(String uniqueId, String label, Cursor tabData) {
        Bundle arguments = new Bundle(1);
        // The tab identifier becomes the kind that prepareQuery checks.
        arguments.putString("kind", uniqueId);
        Fragment fragment = new CalendarEventListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected SearchableEventListFragment getSearchFragment() {
        return new SearchableEventListFragment();
    }

    @Override
    Cursor queryTabs() {
        // Only two fixed rows; unlike the attendee tabs, these have no source column.
        MatrixCursor tabs = new MatrixCursor(new String[] { "tab_identifier", "tab_label" });
        tabs.addRow(new String[] { "upcoming", "Upcoming" });
        tabs.addRow(new String[]{"previous", "Previous"});
        return tabs;
    }
}
