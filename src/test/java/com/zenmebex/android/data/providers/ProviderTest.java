/*
 * Calls the app's content providers directly through the ContentResolver, all for gathering 7 and
 * with no server involved. The tests cover the merged schedule, clearing that spares rows with
 * unsent changes, URIs that filter or join, deletes that remove dependent rows, and a bulk insert
 * that rolls back as a whole. The row counts assume that each test starts with empty tables.
 */
package com.zenmebex.android.data.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    /**
     * Every provider URI in these tests is built for this gathering id.
     */
    static final long GATHERING = 7;
    final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * The arguments alternate key and value, and every value is stored as String.valueOf, so
     * numbers go in as text. An odd number of arguments throws ArrayIndexOutOfBoundsException.
     */
    static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        return values;
    }

    @Test
    public void scheduleMergesFavoriteEventsAndPersonalEventsWithTheirSpeakers() {
        resolver.bulkInsert(EventProvider.getContentUri(GATHERING), new ContentValues[] {
                values("_id", 1, "name", "Keynote", "start_time", "9:00"),
                values("_id", 2, "name", "Lunch", "start_time", "12:00") });
        resolver.bulkInsert(SpeakerProvider.getContentUri(GATHERING), new ContentValues[] {
                values("_id", 5, "full_name", "Ada Byron", "organization", "Engines") });
        resolver.bulkInsert(EventSpeakerProvider.getContentUri(GATHERING), new ContentValues[] {
                values("event_id", 1, "speaker_id", 5, "position", 0) });
        resolver.insert(FavoriteResourceProvider.getEventsContentUri(GATHERING), values("entity_id", 1, "kind", "event"));
        resolver.insert(PersonalEventProvider.getContentUri(GATHERING), values("name", "Call home", "start_time", "18:00"));

        // start_time is compared as text. "9:00" > "10:00" holds because '9' > '1', so the keynote
        // passes; sorting puts "18:00" before "9:00".
        Cursor cursor = resolver.query(ScheduledEventProvider.getContentUri(GATHERING), new String[] {
                EventProvider.Columns.NAME, EventProvider.Columns.KIND, EventProvider.Columns.START_TIME,
                EventProvider.Columns.SPEAKERS_JSON }, "start_time > ?", new String[] { "10:00" }, "start_time");

        // Only favorites and personal events take part, so Lunch is left out even though "12:00"
        // passes the filter. That leaves the personal event and the favorited keynote.
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Call home", cursor.getString(0));
        assertEquals("personal_event", cursor.getString(1));
        cursor.moveToNext();
        assertEquals("Keynote", cursor.getString(0));
        // Speaker rows are folded into a JSON array, and photo_url is null when no photo was
        // given.
        assertEquals("[{\"full_name\":\"Ada Byron\",\"organization\":\"Engines\",\"photo_url\":null}]", cursor.getString(3));
        cursor.close();

        // The item URI finds one event, and the event search through speaker names runs.
        cursor = resolver.query(EventProvider.getContentUri(GATHERING, 2L), new String[] { EventProvider.Columns.SPEAKER_NAMES }, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void clearingUserRowsKeepsTheDirtyOnes() {
        // Lead A carries dirty_at, marking an unsent change; lead B has none.
        resolver.insert(LeadProvider.getContentUri(GATHERING), values("lead_code", "A", "dirty_at", "2024-05-01T10:00:00Z"));
        resolver.insert(LeadProvider.getContentUri(GATHERING), values("_id", 3, "lead_code", "B"));
        resolver.insert(FavoriteResourceProvider.getExhibitorsContentUri(GATHERING), values("entity_id", 4, "kind", "exhibitor"));

        // A delete with no selection removes only rows without dirty_at, so only lead A remains.
        resolver.delete(LeadProvider.getContentUri(GATHERING), null, null);
        // The events URI limits the delete to event favorites, so the exhibitor favorite stays.
        resolver.delete(FavoriteResourceProvider.getEventsContentUri(GATHERING), null, null);

        Cursor cursor = resolver.query(LeadProvider.getContentUri(GATHERING), new String[] { "lead_code" }, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("A", cursor.getString(0));
        cursor.close();
        cursor = resolver.query(FavoriteResourceProvider.getExhibitorsContentUri(GATHERING), null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void collectionUrisFilterAndJoinForWhatTheyServe() {
        resolver.bulkInsert(AttendeeProvider.getContentUri(GATHERING), new ContentValues[] {
                values("_id", 1, "full_name", "Ada Quill"), values("_id", 2, "full_name", "Bo Lindqvist", "exhibitor_id", 9) });
        // Only the row with an exhibitor_id is returned by the exhibitor attendees URI.
        Cursor cursor = resolver.query(AttendeeProvider.getExhibitorAttendeesUri(GATHERING), new String[] { "full_name" }, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Bo Lindqvist", cursor.getString(0));
        cursor.close();

        resolver.insert(CategoryProvider.getContentUri(GATHERING), values("_id", 3, "name", "Topic", "position", 4));
        resolver.insert(TermProvider.getContentUri(GATHERING), values("_id", 30, "category_id", 3, "name", "Design"));
        // The term query joins its category, so CATEGORY_POSITION takes category 3's position,
        // which is 4.
        cursor = resolver.query(TermProvider.getContentUri(GATHERING), new String[] { TermProvider.Columns.NAME, TermProvider.Columns.CATEGORY_POSITION }, null, null, null);
        cursor.moveToFirst();
        assertEquals(4, cursor.getInt(1));
        cursor.close();
    }

    @Test
    public void deletesRemoveOnlyTheRowsTheyNameAndTheirAnswers() {
        Uri firstPost = SocialFeedProvider.getContentUri(GATHERING, "posts", 1);
        resolver.insert(firstPost, values("_id", 1, "owner_type", "post", "owner_id", 1));
        resolver.insert(firstPost, values("_id", 2, "owner_type", "post", "owner_id", 2));
        // The selection names ids 1 and 2, but the URI scopes the delete to post 1's rows, so row
        // 2 survives.
        resolver.delete(firstPost, "_id = ? OR _id = ?", new String[] { "1", "2" });
        Cursor cursor = resolver.query(SocialFeedProvider.getContentUri(GATHERING, "posts", 2), null, null, null, null);
        assertEquals("another post's row stays", 1, cursor.getCount());
        cursor.close();

        Uri responses = SurveyResponseProvider.getContentUri(GATHERING);
        resolver.bulkInsert(responses, new ContentValues[] {
                values("_id", 1, "survey_id", 5, "event_id", 10), values("_id", 2, "survey_id", 5, "event_id", 11) });
        resolver.bulkInsert(SurveyAnswerProvider.getContentUri(GATHERING), new ContentValues[] {
                values("survey_id", 5, "event_id", 10, "answer", "yes"), values("survey_id", 5, "event_id", 11, "answer", "no") });
        // Deleting response 1 also removes the answers with the same survey and event 10, which
        // leaves one answer.
        resolver.delete(ContentUris.withAppendedId(responses, 1), null, null);
        cursor = resolver.query(SurveyAnswerProvider.getContentUri(GATHERING), new String[] { "answer" }, null, null, null);
        assertEquals("the other response keeps its answer", 1, cursor.getCount());
        cursor.close();
        // A delete by selection removes dependent answers as well, here the one for event 11.
        resolver.delete(responses, "event_id = ?", new String[] { "11" });
        cursor = resolver.query(SurveyAnswerProvider.getContentUri(GATHERING), new String[] { "answer" }, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    @Test
    public void bulkInsertRollsBackTheWholeChunkOnABadRow() {
        try {
            // The second row names an unknown column. The provider throws IllegalArgumentException
            // and rolls back the first row too, so the table stays empty.
            resolver.bulkInsert(BadgeProvider.getContentUri(GATHERING), new ContentValues[] {
                    values("_id", 1, "name", "Early bird"), values("_id", 2, "no_such_column", "x") });
            fail();
        } catch (IllegalArgumentException expected) {
        }
        Cursor cursor = resolver.query(BadgeProvider.getContentUri(GATHERING), null, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();

        try {
            // An extra path segment matches no URI pattern, so the query throws with a message
            // starting "Unsupported URI".
            resolver.query(BadgeProvider.getContentUri(GATHERING).buildUpon().appendPath("x").build(), null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().startsWith("Unsupported URI"));
        }
    }
}
