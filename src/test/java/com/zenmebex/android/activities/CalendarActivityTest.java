/*
 * Tests the schedule screen on data built for the test: gathering 5's sample events plus a copy of
 * one event moved a month ahead, so one tab lists an upcoming event and the other the earlier
 * ones. Setup goes through the start screen and runs the sync it asked for, so the calendar reads
 * synced rows. The tests check each tab's contents and order, reuse of row views, search, opening
 * an event with its breakouts, check-in and favorites. They also check the track and term filters,
 * whose choices come back as activity results handed in by the test; rows reads the names the
 * visible list shows.
 */
package com.zenmebex.android.activities;

import static com.zenmebex.android.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.ListFragment;

import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.TestBackend;
import com.zenmebex.android.data.providers.FavoriteResourceProvider;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {
    @Rule public TestBackend backend = new TestBackend();
    Application application;
    MainActivity main;

    /**
     * Serves the sample data plus one event a month from now, so both tabs have events, and syncs
     * the sample gathering through the start screen and the sync service.
     */
    @Before
    public void syncTheSampleGathering() throws Exception {
        Path data = backend.sampleDataCopy();
        Path eventsFile = data.resolve("gatherings/5/events.json");
        // events.json holds a JSON array, and the indexes below pick entries by position, so the
        // sample's order matters.
        JsonArray events = JsonParser.parseString(Files.readString(eventsFile)).getAsJsonArray();
        // The deep copy is taken before event_type is removed below, so the new event keeps all of
        // the original's fields, event_type included, except those overwritten here.
        JsonObject upcoming = events.get(3).deepCopy().getAsJsonObject();
        // The start is 30 days after now, cut to whole minutes, so the event is upcoming whenever
        // the test runs.
        ZonedDateTime start = ZonedDateTime.now(ZoneId.of("America/New_York")).plusDays(30).truncatedTo(ChronoUnit.MINUTES);
        // The copy gets its own id and name so it shows as a separate row in the lists below.
        upcoming.addProperty("id", 205);
        upcoming.addProperty("name", "Closing party");
        upcoming.addProperty("start_date", start.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        // ISO_OFFSET_DATE_TIME writes the offset into the text, so a 10:00 start at offset -04:00
        // comes out ending in T10:00:00-04:00, and the end is two hours later.
        upcoming.addProperty("end_date", start.plusHours(2).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        events.add(upcoming);
        // the reception has no event type, as a personal event in the schedule has none
        events.get(3).getAsJsonObject().remove("event_type");
        // The edited array replaces the copied file before the server starts on that folder.
        Files.writeString(eventsFile, events.toString());

        application = backend.start(data);
        // This is committed before the start screen is built, so it does not redirect to the
        // terms.
        application.getPreferences().put("has_accepted_terms", true).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = main.findViewById(R.id.menu_list);
        idleUntil(() -> menu.getAdapter() != null);
        // After the menu appears, the sync start is taken from the recorded services; bind
        // requests come first without gathering_id, and the loop skips them.
        Intent sync = shadowOf(application).getNextStartedService();
        while (!sync.hasExtra("gathering_id")) sync = shadowOf(application).getNextStartedService();
        // The sync runs to the end here, so every test starts with the gathering's rows in place.
        TestBackend.sync(sync);
    }

    int count(Uri uri) {
        try (Cursor cursor = application.getContentResolver().query(uri, null, null, null, null)) {
            // A null cursor fails here as well, and its NullPointerException is caught too, so it
            // counts as 0.
            return cursor.getCount();
        } catch (RuntimeException tableNotYetFilled) {
            return 0;
        }
    }

    /**
     * The names the shown list holds, once its loader has delivered.
     */
    static List<String> rows(CalendarActivity calendar) throws InterruptedException {
        // Draining first lets a loader restarted by the previous step (a tab change, a query or a
        // filter result) swap in its new cursor before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The tab content holds a ListFragment whose adapter is a CursorAdapter over the loaded
        // rows.
        ListFragment list = (ListFragment) calendar.getSupportFragmentManager().findFragmentById(R.id.tab_content);
        CursorAdapter adapter = (CursorAdapter) list.getListAdapter();
        // On a first load the cursor is null until the loader delivers; once set, it is read as it
        // is.
        idleUntil(() -> adapter.getCursor() != null);
        List<String> names = new ArrayList<>();
        Cursor cursor = adapter.getCursor();
        // moveToPosition returns false past the last row, which ends the loop, so an empty cursor
        // gives an empty list.
        for (int i = 0; cursor.moveToPosition(i); i++) {
            names.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        return names;
    }

    @Test
    public void listsEventsByTabSearchesThemAndOpensOneWithItsBreakouts() throws Exception {
        ListView menu = main.findViewById(R.id.menu_list);
        for (int i = 0; i < menu.getCount(); i++) {
            // Every menu item labelled Schedule is clicked; the first recorded intent is the one
            // used below.
            if ("Schedule".equals(menu.getItemAtPosition(i))) shadowOf(menu).performItemClick(i);
        }
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The calendar is built from the recorded intent, so it gets the extras the menu passed.
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, opened).setup().get();
        // The first tab shows only the copied event, the one still in the future.
        assertEquals(Arrays.asList("Closing party"), rows(calendar));

        ((TabLayout) calendar.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Selecting the second tab swaps the list to the earlier events, in the order asserted.
        assertEquals(Arrays.asList("Evening reception", "Breakout: conflict resolution", "Building offline-first apps", "Opening keynote"), rows(calendar));
        // the breakout bound into the reception's row, whose right column hid, shows its icon there
        ListView shown = calendar.findViewById(android.R.id.list);
        // Row 0 is the reception, which has no event type, and its right column is hidden.
        View row = shown.getAdapter().getView(0, null, shown);
        assertEquals(View.GONE, row.findViewById(R.id.session_right_column).getVisibility());
        // Binding row 1 into the same view is what a scrolling list does when it reuses a row, so
        // the column hidden for the reception must show again for the breakout.
        shown.getAdapter().getView(1, row, shown);
        assertEquals("right column visibility", View.VISIBLE, row.findViewById(R.id.session_right_column).getVisibility());

        // Search is driven straight through the query callback; a query that matches nothing
        // empties the list.
        calendar.onQueryTextChange("no such event");
        assertEquals(Arrays.asList(), rows(calendar));
        calendar.onQueryTextChange("offline");
        assertEquals(Arrays.asList("Building offline-first apps"), rows(calendar));

        // With the offline search active, row 0 is the only match.
        shadowOf((ListView) calendar.findViewById(android.R.id.list)).performItemClick(0);
        opened = shadowOf(calendar).getNextStartedActivity();
        EventActivity event = Robolectric.buildActivity(EventActivity.class, opened).setup().get();
        // The event screen loads its row asynchronously, so the wait is for both the breakout view
        // and the title.
        idleUntil(() -> event.findViewById(R.id.session_name) != null && "Building offline-first apps".contentEquals(event.getTitle()));
        assertEquals("Building offline-first apps", event.getTitle().toString());
        assertEquals("Breakout: conflict resolution", ((TextView) event.findViewById(R.id.session_name)).getText().toString());
        // This event offers no check-in.
        assertEquals(View.GONE, event.findViewById(R.id.check_in_button).getVisibility());

        // The keynote shows its latest comments, and has a check-in, which scans badges for it.
        EventActivity keynote = Robolectric.buildActivity(EventActivity.class, new Intent().putExtra("event_id", 201L)).setup().get();
        // The keynote, id 201, is opened directly by id, without the list.
        idleUntil(() -> keynote.findViewById(R.id.comment_text) != null);
        assertEquals("Best keynote so far.", ((TextView) keynote.findViewById(R.id.comment_text)).getText().toString());
        assertEquals(View.VISIBLE, keynote.findViewById(R.id.check_in_button).getVisibility());
        keynote.findViewById(R.id.check_in_button).performClick();
        // Tapping check-in starts the check-in screen with the same event_id.
        Intent checkIn = shadowOf(keynote).getNextStartedActivity();
        assertEquals(PersonCheckInActivity.class.getName(), checkIn.getComponent().getClassName());
        assertEquals(201, checkIn.getLongExtra("event_id", 0));

        // Marking it a favorite stores a row for the upload.
        keynote.findViewById(R.id.event_favorite).performClick();
        Uri favorites = FavoriteResourceProvider.getEventsContentUri(5);
        // The favorite is written through the provider for gathering 5; count is polled until the
        // row exists.
        idleUntil(() -> count(favorites) == 1);
        try (Cursor favorite = application.getContentResolver().query(favorites, new String[] { "entity_id", "dirty_at" }, null, null, null)) {
            // entity_id must be the keynote's id, and dirty_at must be set, which marks the row as
            // waiting for upload.
            assertTrue(favorite.moveToFirst() && favorite.getLong(0) == 201 && !favorite.isNull(1));
        }
    }

    @Test
    public void aChosenTrackOrTermFiltersTheCalendar() throws Exception {
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();

        // A RoboMenuItem carrying the action id calls the same handler a toolbar tap would.
        calendar.onOptionsItemSelected(new RoboMenuItem(R.id.action_track_filter));
        Intent request = shadowOf(calendar).getNextStartedActivity();
        // The track list is built from the calendar's request intent, as the host would start it.
        TrackListActivity tracks = Robolectric.buildActivity(TrackListActivity.class, request).setup().get();
        ListView trackList = tracks.findViewById(android.R.id.list);
        // The wait is for both sample tracks to load; index 1 is the second track.
        idleUntil(() -> trackList.getCount() == 2);
        trackList.setItemChecked(1, true);
        tracks.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        // The result is handed back here as the host would when the track screen finishes, so the
        // calendar reloads with the chosen track.
        shadowOf(calendar).receiveResult(request, Activity.RESULT_OK, shadowOf(tracks).getResultIntent());
        // Only the chosen track's events remain.
        assertEquals(Arrays.asList("Building offline-first apps", "Breakout: conflict resolution"), rows(calendar));

        calendar.onOptionsItemSelected(new RoboMenuItem(R.id.action_track_filter));
        request = shadowOf(calendar).getNextStartedActivity();
        tracks = Robolectric.buildActivity(TrackListActivity.class, request).setup().get();
        ListView shownAgain = tracks.findViewById(android.R.id.list);
        idleUntil(() -> shownAgain.getCount() == 2);
        // The reopened list must show the selection just applied.
        assertTrue("the choice just made is checked", shownAgain.isItemChecked(1));
        // Clear removes the track filter, so the list returns to the unfiltered one from the
        // start.
        tracks.onOptionsItemSelected(new RoboMenuItem(R.id.action_clear));
        shadowOf(calendar).receiveResult(request, Activity.RESULT_OK, shadowOf(tracks).getResultIntent());
        assertEquals(Arrays.asList("Closing party"), rows(calendar));

        calendar.onOptionsItemSelected(new RoboMenuItem(R.id.action_term_filter));
        request = shadowOf(calendar).getNextStartedActivity();
        TermFilterActivity terms = Robolectric.buildActivity(TermFilterActivity.class, request).setup().get();
        ListView termList = terms.findViewById(android.R.id.list);
        // The term list shows three terms, and checking index 2 picks the third.
        idleUntil(() -> termList.getCount() == 3);
        termList.setItemChecked(2, true);
        terms.findViewById(R.id.apply_filters_button).performClick();
        shadowOf(calendar).receiveResult(request, Activity.RESULT_OK, shadowOf(terms).getResultIntent());
        // Closing party is a copy of the reception and keeps its other fields, so the term chosen
        // here matches both.
        assertEquals(Arrays.asList("Evening reception", "Closing party"), rows(calendar));
        // The chosen term ids are stored under a key that includes the gathering id, and 303 must
        // be among them.
        assertTrue(application.getSharedPreferences("application", Context.MODE_PRIVATE).getString("gatherings/5/calendar_selected_terms", "").contains("303"));
    }
}
