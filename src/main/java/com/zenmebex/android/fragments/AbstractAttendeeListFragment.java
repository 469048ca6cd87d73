/*
 * Lists one gathering's attendees through a SimpleCursorAdapterLoader bound to a colour-aware
 * cursor adapter. The loader builds its query by adding the base columns and sort_name, then
 * calling the subclass's prepareQuery. When a load finishes, the section manager sees the new
 * cursor before the adapter rebinds, and bindView hands each bound row to the manager. Photos are
 * bound by PHOTO_BINDER, tapping a row opens the attendee screen for its _id, and the badged
 * leaderboard reuses that binder and showAttendee.
 */
package com.zenmebex.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.content.Loader;

import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.activities.AttendeeActivity;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.loaders.SimpleCursorAdapterLoader;
import com.zenmebex.android.data.providers.AttendeeProvider;
import com.zenmebex.android.widget.SectionManager;
import com.zenmebex.android.widget.WebImageView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for attendee lists. The loader's base query lists every attendee by sort_name, and the
 * subclass adds its grouping, filters and sorts through prepareQuery.
 */
public abstract class AbstractAttendeeListFragment extends SupportListFragment {

    /**
     * Paired by index with ATTENDEE_VIEW_IDS, so column i is shown in view i; both arrays must
     * keep the same length and order.
     */
    public static final String[] ATTENDEE_DISPLAY_COLUMNS = { "full_name", "organization", "job_title", "photo_url" };
    public static final int[] ATTENDEE_VIEW_IDS = { R.id.person_name, R.id.person_organization, R.id.person_job_title, R.id.person_photo };
    /**
     * Text colour per view id; person_photo has no entry.
     */
    public static final Map<Integer, ColorMap.TextColor> ATTENDEE_LIST_TEXT_COLORS = new HashMap<>();

    static {
        ATTENDEE_LIST_TEXT_COLORS.put(R.id.person_name, ColorMap.TextColor.PRIMARY);
        ATTENDEE_LIST_TEXT_COLORS.put(R.id.person_organization, ColorMap.TextColor.SECONDARY);
        ATTENDEE_LIST_TEXT_COLORS.put(R.id.person_job_title, ColorMap.TextColor.TERTIARY);
    }

    protected int loaderId;
    protected SimpleCursorAdapterLoader listLoader;
    /**
     * SectionManager.NULL lets bindView and onLoadFinished call the manager without null checks
     * until a subclass sets a real one.
     */
    protected SectionManager sectionManager = SectionManager.NULL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is created in onCreate so that setListAdapter below already has its adapter;
        // it is only started in onActivityCreated.
        listLoader = new SimpleCursorAdapterLoader(getActivity(), R.layout.person_list_item, AttendeeProvider.getContentUri(getGathering().getId())) {
            @Override
            protected SimpleCursorAdapter createAdapter(Context context, int layoutId) {
                // The adapter starts with a null cursor and receives rows only when the loader
                // finishes.
                return new ColoredCursorAdapter(getGatheringDesign().getColors(), ATTENDEE_LIST_TEXT_COLORS, context, layoutId, null, ATTENDEE_DISPLAY_COLUMNS, ATTENDEE_VIEW_IDS) {
                    @Override
                    public void bindView(View view, Context context, Cursor cursor) {
                        super.bindView(view, context, cursor);
                        // Runs after the base binding, so the section manager works on a row whose
                        // texts and photo are already set.
                        sectionManager.updateView(view, cursor);
                    }
                };
            }

            @Override
            protected SimpleCursorAdapter.ViewBinder createViewBinder() {
                return PHOTO_BINDER;
            }

            @Override
            protected void prepareQuery(Bundle arguments, List<String> columns, List<String> conditions, List<String> conditionArgs, List<String> sorts) {
                // The base query comes first, then the subclass adds to it.
                columns.addAll(Arrays.asList(AttendeeProvider.Columns._ID, "full_name", "organization", "job_title", "photo_url", "last_name"));
                // The subclass already finds sort_name in sorts when its prepareQuery runs.
                sorts.add("sort_name ASC");
                AbstractAttendeeListFragment.this.prepareQuery(arguments, columns, conditions, conditionArgs, sorts);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                // Sections are computed from the new cursor before the base handler runs, so
                // bindView's updateView uses current sections.
                sectionManager.onLoadFinished(cursor);
                super.onLoadFinished(loader, cursor);
            }
        };
        // The list adapter is the loader's, so swapping a cursor in the loader updates the list.
        setListAdapter(listLoader.getAdapter());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The id is generated after the activity exists, and the loader manager uses it to find
        // this fragment's loader again.
        loaderId = generateLoaderId();

        getLoaderManagerInstance().initLoader(loaderId, getArguments(), listLoader);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // id is the row's _id, because the adapter's cursor includes _ID.
        showAttendee(getActivity(), id);
    }

    /**
     * Opens the attendee screen, passing the row id as the "attendee_id" extra.
     */
    static void showAttendee(Context context, long id) {
        Intent attendeeActivity = new Intent(context, AttendeeActivity.class);
        attendeeActivity.putExtra("attendee_id", id);
        context.startActivity(attendeeActivity);
    }

    /**
     * Loads the photo URL into the row's WebImageView. A null URL clears the image, since rows are
     * reused. Other columns are bound as text by the adapter.
     */
    static final SimpleCursorAdapter.ViewBinder PHOTO_BINDER = new SimpleCursorAdapter.ViewBinder() {
        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            // Returning false lets the adapter bind every non-photo view itself as text.
            if (!(view instanceof WebImageView))
                return false;
            ((WebImageView) view).setImageURL(cursor.getString(columnIndex));
            return true;
        }
    };

    /**
     * Adds to the lists the base query has already filled; must not remove the base columns, since
     * the adapter reads them.
     */
    protected abstract void prepareQuery(Bundle bundle, List<String> columns, List<String> conditions, List<String> conditionArgs, List<String> sortFields);
}
