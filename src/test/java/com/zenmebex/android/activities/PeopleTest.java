/*
 * Exercises the attendee list, the attendee, speaker and member screens, the badges screen and
 * leaderboard, and the credits screen, on the summit after a real sync. Setup writes one speaker
 * and one member into the copied data and lists speakers and members after badge_awards in the
 * configuration. It then starts, activates, syncs and only afterwards signs in. The list helpers
 * wait on loader-backed fragments. names reads the cursor behind the shown attendee tab rather
 * than its rendered rows. The credits test reaches the chart's private data by reflection.
 */
package com.zenmebex.android.activities;

import static com.zenmebex.android.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.ListFragment;

import com.google.android.material.tabs.TabLayout;
import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.TestBackend;
import com.zenmebex.android.widget.CreditChartView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The attendee, speaker, member, badge and credit screens, on the summit as the real sync loads it
 * from the replacement server. The server's data is the sample data plus a speaker and a member.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {
    @Rule public TestBackend backend = new TestBackend();
    Application application;

    @Before
    public void syncTheSummit() throws Exception {
        Path data = backend.sampleDataCopy();
        // Speaker 601 and member 651 below are the ids the person screens are later opened with.
        Files.write(data.resolve("gatherings/5/speakers.json"), ("[{\"id\": 601, \"full_name\": \"Lin Okafor\", \"last_name\": \"Okafor\","
                + " \"organization\": \"Offline Guild\", \"job_title\": \"Keynote speaker\", \"bio\": \"<p>Writes about sync.</p>\"}]").getBytes());
        Files.write(data.resolve("gatherings/5/members.json"), ("[{\"id\": 651, \"full_name\": \"Rita Vogel\", \"last_name\": \"Vogel\","
                + " \"organization\": \"Summit board\", \"job_title\": \"Chair\"}]").getBytes());
        Path configuration = data.resolve("app_configuration.json");
        // The replace inserts the speakers and members entries only where "badge_awards", appears;
        // without that text the configuration stays as it was.
        Files.write(configuration, new String(Files.readAllBytes(configuration)).replace("\"badge_awards\",", "\"badge_awards\", \"speakers\", \"members\",").getBytes());

        application = backend.start(data);
        backend.activateSummit();
        backend.sync();

        // The person and credit screens are for signed-in users.
        backend.signIn();
    }

    /**
     * Waits until the fragment has an adapter with at least one row, so it suits only lists
     * expected to be non-empty.
     */
    static ListFragment loadedList(androidx.fragment.app.FragmentActivity activity, int fragmentId) throws InterruptedException {
        ListFragment fragment = (ListFragment) activity.getSupportFragmentManager().findFragmentById(fragmentId);
        idleUntil(() -> fragment.getListAdapter() != null && !fragment.getListAdapter().isEmpty());
        return fragment;
    }

    /**
     * Renders the row at the position through the fragment's own adapter into a new view and reads
     * one TextView from it.
     */
    static String text(ListFragment list, int position, int viewId) {
        View row = list.getListAdapter().getView(position, null, list.getListView());
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    /** The names the shown attendee list holds, once its loader has delivered. */
    static List<String> names(AttendeeListActivity attendees) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        ListFragment list = (ListFragment) attendees.getSupportFragmentManager().findFragmentById(R.id.tab_content);
        CursorAdapter adapter = (CursorAdapter) list.getListAdapter();
        idleUntil(() -> adapter.getCursor() != null);
        Cursor cursor = adapter.getCursor();
        List<String> names = new ArrayList<>();
        for (int i = 0; cursor.moveToPosition(i); i++) names.add(cursor.getString(cursor.getColumnIndex("full_name")));
        return names;
    }

    @Test
    public void theAttendeeListGroupsTheAttendeesInItsTabsAndSearchesThem() throws Exception {
        // The terms preference is set and committed before MainActivity is built, so the screen
        // starts with the terms already accepted.
        application.getPreferences().put("has_accepted_terms", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = main.findViewById(R.id.menu_list);
        idleUntil(() -> menu.getAdapter() != null);
        // Menu items are compared as strings, and the row equal to Attendees is clicked, whatever
        // its position.
        for (int i = 0; i < menu.getCount(); i++) {
            if ("Attendees".equals(menu.getItemAtPosition(i))) shadowOf(menu).performItemClick(i);
        }
        AttendeeListActivity attendees = Robolectric.buildActivity(AttendeeListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // The exhibitor's attendee is not listed; each tab sorts and sections its own way.
        TabLayout tabs = attendees.findViewById(R.id.tab_layout);
        assertEquals(Arrays.asList("Organization", "Last name", "Role"), Arrays.asList(tabs.getTabAt(0).getText(), tabs.getTabAt(1).getText(), tabs.getTabAt(2).getText()));
        // The default Organization tab puts Cyrus Mendez before Ada Quill, and its first section
        // header is the organization Fabrikam.
        assertEquals(Arrays.asList("Cyrus Mendez", "Ada Quill"), names(attendees));
        ListFragment list = (ListFragment) attendees.getSupportFragmentManager().findFragmentById(R.id.tab_content);
        assertEquals("Fabrikam", text(list, 0, R.id.section_header));
        tabs.getTabAt(2).select();
        // The Role tab, the third, orders the same two attendees the other way round.
        assertEquals(Arrays.asList("Ada Quill", "Cyrus Mendez"), names(attendees));

        // Each query change reloads the list, and names idles the looper before reading; an empty
        // query restores the full list before the filter is applied.
        attendees.onQueryTextChange("north");
        assertEquals(Arrays.asList("Ada Quill"), names(attendees));
        attendees.onQueryTextChange("no such attendee");
        assertEquals(Arrays.asList(), names(attendees));
        attendees.onQueryTextChange("");
        // A filter map with key 32 holding the single value 305 leaves only Cyrus Mendez, who is
        // attendee 103 below.
        HashMap<Long, List<Long>> delegates = new HashMap<>();
        delegates.put(32L, Arrays.asList(305L));
        attendees.onFilterChanged(delegates);
        assertEquals(Arrays.asList("Cyrus Mendez"), names(attendees));

        // The tab content fragment is looked up anew so the click goes to the list currently
        // shown.
        list = (ListFragment) attendees.getSupportFragmentManager().findFragmentById(R.id.tab_content);
        shadowOf(list.getListView()).performItemClick(0);
        assertEquals(103, shadowOf(attendees).getNextStartedActivity().getLongExtra("attendee_id", 0));
    }

    @Test
    public void anAttendeeASpeakerAndAMemberOpenTheirScreens() throws Exception {
        // Attendee 101 is Ada Quill, whose terms line reads Speaker.
        PersonActivity attendee = Robolectric.buildActivity(AttendeeActivity.class,
                new Intent(application, AttendeeActivity.class).putExtra("attendee_id", 101L)).setup().get();
        idleUntil(() -> "Ada Quill".contentEquals(attendee.getTitle()));
        assertEquals("Northwind Labs", ((TextView) attendee.findViewById(R.id.person_organization)).getText().toString());
        assertEquals("Speaker", ((TextView) attendee.findViewById(R.id.person_terms)).getText().toString());

        PersonActivity speaker = Robolectric.buildActivity(SpeakerActivity.class,
                new Intent(application, SpeakerActivity.class).putExtra("speaker_id", 601L)).setup().get();
        idleUntil(() -> "Lin Okafor".contentEquals(speaker.getTitle()));
        // The speaker's HTML bio is shown as text without its tags; trim drops the whitespace the
        // conversion leaves.
        assertEquals("Writes about sync.", ((TextView) speaker.findViewById(R.id.person_biography)).getText().toString().trim());

        MemberListActivity members = Robolectric.buildActivity(MemberListActivity.class).setup().get();
        // The only member row is Rita Vogel; clicking it starts the member screen, which is built
        // from that recorded intent.
        ListFragment list = loadedList(members, R.id.member_list_fragment);
        assertEquals("Rita Vogel", text(list, 0, R.id.person_name));
        shadowOf(list.getListView()).performItemClick(0);
        Intent opened = shadowOf(members).getNextStartedActivity();
        PersonActivity member = Robolectric.buildActivity(MemberActivity.class, opened).setup().get();
        idleUntil(() -> "Rita Vogel".contentEquals(member.getTitle()));
        assertEquals("Chair", ((TextView) member.findViewById(R.id.person_job_title)).getText().toString());
    }

    @Test
    public void theBadgesScreenListsTheBadgesAndTheLeaderboard() throws Exception {
        BadgeListActivity activity = Robolectric.buildActivity(BadgeListActivity.class).setup().get();
        ListFragment badges = loadedList(activity, R.id.badge_list_fragment);
        // Two badges and two leaderboard entries. The leaderboard shows Ada Quill with 2 badges
        // above Cyrus Mendez with 1, and its second row opens attendee 103.
        assertEquals(2, badges.getListAdapter().getCount());
        assertEquals("Early bird", text(badges, 0, R.id.badge_name));
        assertEquals("Visited five exhibitors.", text(badges, 1, R.id.badge_description));

        ListFragment leaderboard = loadedList(activity, R.id.leaderboard_fragment);
        assertEquals(2, leaderboard.getListAdapter().getCount());
        assertEquals("Ada Quill", text(leaderboard, 0, R.id.person_name));
        assertEquals("2", text(leaderboard, 0, R.id.badge_count));
        assertEquals("Cyrus Mendez", text(leaderboard, 1, R.id.person_name));
        assertEquals("1", text(leaderboard, 1, R.id.badge_count));
        shadowOf(leaderboard.getListView()).performItemClick(1);
        assertEquals(103, shadowOf(activity).getNextStartedActivity().getLongExtra("attendee_id", 0));
    }

    @Test
    public void theCreditsListShowsTheAwardsAndTheirSumPerDay() throws Exception {
        // The controller is kept so the lifecycle can be cycled at the end of the test.
        ActivityController<MyCreditsActivity> controller = Robolectric.buildActivity(MyCreditsActivity.class).setup();
        ListFragment credits = loadedList(controller.get(), R.id.my_credit_list_fragment);
        ListAdapter awards = credits.getListAdapter();
        // One row per event and award time, newest first; the two credit types of the offline-first
        // session are one row.
        assertEquals(3, awards.getCount());
        assertEquals("Evening reception", text(credits, 0, R.id.event_name));
        assertEquals("2", text(credits, 1, R.id.amount));
        assertTrue(text(credits, 1, R.id.credit_types).contains("Ethics"));

        ListView list = credits.getListView();
        // The ListView's own adapter has the chart at position 0, ahead of the rows. The
        // fragment's adapter, used by text above, starts at the first award.
        CreditChartView chart = (CreditChartView) list.getAdapter().getView(0, null, list);
        // The total is the sum of the daily amounts read below: 3.0 plus 0.5 gives 3.5 CPD,
        // against a maximum of 6.
        assertEquals("3.5 CPD", ((TextView) chart.getChildAt(0)).getText().toString());
        assertEquals("of 6 max credits", ((TextView) chart.getChildAt(1)).getText().toString());
        // The chart keeps its view and the per-day amounts in private fields named chart and
        // amounts, so reflection reads them; renaming either breaks this test.
        Field chartField = CreditChartView.class.getDeclaredField("chart");
        chartField.setAccessible(true);
        Object lineChart = chartField.get(chart);
        Field amounts = lineChart.getClass().getDeclaredField("amounts");
        amounts.setAccessible(true);
        assertEquals(Arrays.asList(3.0, 0.5), (List<?>) amounts.get(lineChart));

        // back on the screen, the loader's cursor delivered again sums the same
        controller.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3.5 CPD", ((TextView) chart.getChildAt(0)).getText().toString());
    }
}
