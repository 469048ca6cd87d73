/*
 * Event screen for a calendar feature: a CursorLoader reads one event of the active gathering, a
 * SimpleViewAdapter fills the name, time and location views, and onLoadFinished sets the title,
 * the HTML description, the check-in button and the favorite box. The comment fragment is added on
 * the first load that has a row, because it needs the event's name. Ticking the favorite box goes
 * through UploadManager, and the check-in button passes the event id on to PersonCheckInActivity.
 * Without an "event_id" extra every query uses id 0.
 */
package com.zenmebex.android.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zenmebex.android.R;
import com.zenmebex.android.data.FetchResource;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.data.providers.FavoriteResourceProvider;
import com.zenmebex.android.fragments.CommentStaticListFragment;
import com.zenmebex.android.util.SimpleViewAdapter;
import com.zenmebex.android.util.UploadManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the event whose id arrives as "event_id", with its breakout sessions and comments, and
 * lets the user mark it as a favorite. An event with a check-in type offers the badge scanner for
 * it.
 */
public class EventActivity extends FeatureActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Paired by position: column i is shown in view i. The description is set apart, as HTML.
     */
    static final String[] EVENT_DISPLAY_COLUMNS = { "name", "day_time", "location_name" };
    /**
     * Same length and order as EVENT_DISPLAY_COLUMNS, so "day_time" goes to R.id.event_time.
     */
    static final int[] EVENT_VIEW_IDS = { R.id.event_list_name, R.id.event_time, R.id.event_location };
    /**
     * Also colours the description view, which is filled by hand and not by the adapter.
     */
    static final Map<Integer, ColorMap.TextColor> EVENT_TEXT_COLORS = new HashMap<>();

    static {
        EVENT_TEXT_COLORS.put(R.id.event_list_name, ColorMap.TextColor.PRIMARY);
        EVENT_TEXT_COLORS.put(R.id.event_time, ColorMap.TextColor.SECONDARY);
        EVENT_TEXT_COLORS.put(R.id.event_location, ColorMap.TextColor.TERTIARY);
        EVENT_TEXT_COLORS.put(R.id.event_description, ColorMap.TextColor.BODY);
    }

    long eventId;
    SimpleViewAdapter eventViewAdapter;

    public EventActivity() {
        super("calendar", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_view);

        eventId = getIntent().getLongExtra("event_id", 0);
        eventViewAdapter = new SimpleViewAdapter(this, findViewById(R.id.event_view), getGatheringDesign().getColors(), EVENT_TEXT_COLORS, EVENT_DISPLAY_COLUMNS, EVENT_VIEW_IDS);
        // The button is always wired, but onLoadFinished shows it only when the event has a
        // check-in type.
        findViewById(R.id.check_in_button).setOnClickListener(v -> {
            Intent intent = new Intent(this, PersonCheckInActivity.class);
            intent.putExtra("event_id", eventId);
            startActivity(intent);
        });
        // The box is already toggled when the click arrives, so isChecked carries the new state to
        // setUserRow.
        findViewById(R.id.event_favorite).setOnClickListener(v -> UploadManager.setUserRow(this,
                FavoriteResourceProvider.getEventsContentUri(getActiveGathering().getId()), "event", eventId, ((CheckBox) v).isChecked()));
        // The loader id comes from the shared counter, so this loader never shares an id with
        // another screen's loaders.
        getLoaderManagerInstance().initLoader(generateLoaderId(), null, this);
        // As in CommentListActivity, comments are not fetched again when the screen is recreated.
        if (savedInstanceState == null) {
            new FetchResource(this, "events").new FetchComments(eventId).execute();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The adapter's columns and the ones read in onLoadFinished must all be in this
        // projection.
        return new CursorLoader(this, EventProvider.getContentUri(getActiveGathering().getId(), eventId),
                new String[] { EventProvider.Columns._ID, EventProvider.Columns.NAME, EventProvider.Columns.DAY_TIME,
                        EventProvider.Columns.LOCATION_NAME, EventProvider.Columns.DESCRIPTION, EventProvider.Columns.CHECK_IN_TYPE,
                        EventProvider.Columns.FAVORITE },
                null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Swapped before the empty check, so the adapter also holds an empty or newer cursor.
        eventViewAdapter.swapCursor(cursor);
        // An empty result leaves the title, description and buttons as they were.
        if (!cursor.moveToFirst()) {
            return;
        }
        String name = cursor.getString(cursor.getColumnIndex("name"));
        setTitle(name);
        // The description is HTML.
        String description = cursor.getString(cursor.getColumnIndex("description"));
        ((TextView) findViewById(R.id.event_description)).setText(description != null ? Html.fromHtml(description) : null);
        // A NULL check_in_type hides the button; any non-NULL value shows it.
        boolean hasCheckIn = !cursor.isNull(cursor.getColumnIndex("check_in_type"));
        findViewById(R.id.check_in_button).setVisibility(hasCheckIn ? View.VISIBLE : View.GONE);
        ((CheckBox) findViewById(R.id.event_favorite)).setChecked(!cursor.isNull(cursor.getColumnIndex("favorite")));

        // Added once the name is known, since the full comment list takes it as its title.
        if (getSupportFragmentManager().findFragmentById(R.id.event_comments) == null) {
            // onLoadFinished runs again whenever the data changes, and after a recreation the
            // fragment manager restores the fragment itself, so this check prevents a second copy.
            Bundle arguments = new Bundle(3);
            arguments.putLong("entity_id", eventId);
            arguments.putString("feature_type", "events");
            arguments.putString("title", name);
            CommentStaticListFragment comments = new CommentStaticListFragment();
            comments.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.event_comments, comments).commit();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the cursor before the loader closes it.
        eventViewAdapter.swapCursor(null);
    }
}
