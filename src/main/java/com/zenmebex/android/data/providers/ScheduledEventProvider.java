/*
 * Serves a read-only, merged schedule for one gathering. The query combines three sources: events
 * that are favorited (with a non-removed favorite) or assigned, personal events that are not
 * removed, and meetings. queryCollection takes the columns requested for events and builds a
 * matching column list for each of the other two tables. It then derives two UnionQueryExecutions
 * from the same execution and runs all three selects as one union against the gathering's
 * database. Every write method throws UnsupportedOperationException.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.zenmebex.android.data.QueryExecution;
import com.zenmebex.android.data.UnionQueryExecution;

import java.util.ArrayList;
import java.util.List;

public class ScheduledEventProvider extends AbstractProvider
{
    /**
     * Authority for the URI builders and the matcher entries below; the three must use the same
     * string for URIs to match.
     */
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.ScheduledEventProvider";

    /**
     * Match code for the tabs URI, checked in query; it has to differ from the other codes added
     * to URI_MATCHER so the two paths stay distinguishable.
     */
    private static final int TABS = 3;

    /**
     * Filled once in the static block below; getUriMatcher exposes it for the inherited routing.
     */
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    public static Uri getContentUri(long gatheringId)
    {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/scheduled_events");
    }

    static
    {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/scheduled_events", COLLECTION);
        // The tabs URI runs the same merged collection query as COLLECTION, but with DISTINCT set.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/scheduled_events/tabs", TABS);
    }

    /**
     * Builds the collection URI with a trailing tabs segment, e.g.
     * …/gatherings/42/scheduled_events/tabs, which matches TABS.
     */
    public static Uri getTabContentUri(long gatheringId)
    {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/scheduled_events/tabs");
    }

    @Override
    UriMatcher getUriMatcher()
    {
        return URI_MATCHER;
    }

    @Override
    Cursor query(QueryExecution execution)
    {
        // The TABS code goes straight to queryCollection; every other match is left to the
        // inherited query.
        if(execution.getUriMatch() == TABS)
        {
            // Set on the execution before queryCollection derives the union executions from it.
            execution.setDistinct(true);
            return queryCollection(execution);
        }
        return super.query(execution);
    }

    @Override
    Cursor queryCollection(QueryExecution execution)
    {
        // The outer select reads from events, limited to events that have a non-removed favorite
        // of kind 'event' or that appear in assigned_events.
        execution.appendFrom("events");
        execution.appendWhere("events._id IN (SELECT entity_id FROM favorite_resources WHERE kind = 'event' AND removed_at IS NULL) OR events._id IN (SELECT event_id FROM assigned_events)");

        // These two lists stay parallel to the projection, one entry per requested column in the
        // same order. A SQL UNION lines columns up by position, so the counts and order must
        // agree.
        List<String> personalEventColumns = new ArrayList<>();
        List<String> meetingColumns = new ArrayList<>();

        // map each event column to its counterpart in the personal event and meeting queries of the union
        for(String column: execution.getProjection())
        {
            // Cases match the exact projection strings. A string that differs even in spacing
            // falls to default and is copied unchanged into both other selects, which only works
            // if personal_events and meetings have a column by that name.
            switch(column)
            {
                case "events._id AS _id":
                    personalEventColumns.add("_id");
                    meetingColumns.add("_id");
                    break;
                case "events.name AS name":
                    personalEventColumns.add("name");
                    meetingColumns.add("name");
                    break;
                // Gives each branch its own kind literal, so a row coming from meetings reads
                // 'meeting' and a row from personal_events reads 'personal_event'.
                case "'event' AS kind":
                    personalEventColumns.add("'personal_event' AS kind");
                    meetingColumns.add("'meeting' AS kind");
                    break;
                // Event-only columns such as this one are filled with NULL of the same alias in
                // both other branches so the union keeps its width.
                case "breakout":
                    personalEventColumns.add("NULL AS breakout");
                    meetingColumns.add("NULL AS breakout");
                    break;
                case "events.position AS position":
                    personalEventColumns.add("NULL AS position");
                    meetingColumns.add("NULL AS position");
                    break;
                case "container_id":
                    personalEventColumns.add("NULL AS container_id");
                    meetingColumns.add("NULL AS container_id");
                    break;
                case "event_type":
                    personalEventColumns.add("NULL AS event_type");
                    meetingColumns.add("NULL AS event_type");
                    break;
                case "time_zone_abbreviation":
                    personalEventColumns.add("NULL AS time_zone_abbreviation");
                    meetingColumns.add("NULL AS time_zone_abbreviation");
                    break;
                case "approximated AS hide_times":
                    personalEventColumns.add("NULL AS hide_times");
                    meetingColumns.add("NULL AS hide_times");
                    break;
                case "(SELECT '[' || IFNULL(GROUP_CONCAT(object, ','), '') || ']' FROM (SELECT JSON_OBJECT('full_name', full_name, 'organization', organization, 'photo_url', photo_url) AS object FROM events_speakers JOIN speakers ON events_speakers.speaker_id = speakers._id WHERE events_speakers.event_id = events._id ORDER BY events_speakers.position)) AS speakers_json":
                    personalEventColumns.add("NULL AS speakers_json");
                    meetingColumns.add("NULL AS speakers_json");
                    break;
                case "(SELECT GROUP_CONCAT(term_name, ' \u2022 ') FROM (SELECT terms.name AS term_name FROM events_terms JOIN terms ON events_terms.term_id = terms._id JOIN categories ON terms.category_id = categories._id WHERE categories.displayable = 1 AND events_terms.event_id = events._id ORDER BY events_terms.rowid)) AS category_terms":
                    personalEventColumns.add("NULL AS category_terms");
                    meetingColumns.add("NULL AS category_terms");
                    break;
                case "(SELECT GROUP_CONCAT(term_name, ' \u2022 ') FROM (SELECT terms.name AS term_name FROM events_terms JOIN terms ON events_terms.term_id = terms._id JOIN categories ON terms.category_id = categories._id WHERE categories.listable = 1 AND events_terms.event_id = events._id ORDER BY events_terms.rowid)) AS listable_category_terms":
                    personalEventColumns.add("NULL AS listable_category_terms");
                    meetingColumns.add("NULL AS listable_category_terms");
                    break;
                case "(SELECT GROUP_CONCAT(term_color, ',') FROM (SELECT terms.color as term_color FROM events_terms JOIN terms ON events_terms.term_id = terms._id JOIN categories ON terms.category_id = categories._id WHERE terms.color IS NOT NULL AND events_terms.event_id = events._id ORDER BY events_terms.rowid)) AS colored_category_terms":
                    personalEventColumns.add("NULL AS colored_category_terms");
                    meetingColumns.add("NULL AS colored_category_terms");
                    break;
                // Only meetings carry a location of their own, so that branch looks the name up
                // through meetings.location_id, while personal events get NULL.
                case "(SELECT name FROM locations WHERE locations._id = events.location_id LIMIT 1) AS location_name":
                    personalEventColumns.add("NULL AS location_name");
                    meetingColumns.add("(SELECT name FROM locations WHERE locations._id = meetings.location_id LIMIT 1) AS location_name");
                    break;
                default:
                    personalEventColumns.add(column);
                    meetingColumns.add(column);
                    break;
            }
        }

        // Each derived execution is built from the original one but given its translated
        // projection.
        QueryExecution personalEventExecution = new UnionQueryExecution(execution, personalEventColumns.toArray(new String[personalEventColumns.size()]));
        personalEventExecution.appendFrom("personal_events");
        // Removed personal events are excluded; the meetings branch adds no filter of its own.
        personalEventExecution.appendWhere("removed_at IS NULL");

        QueryExecution meetingExecution = new UnionQueryExecution(execution, meetingColumns.toArray(new String[meetingColumns.size()]));
        meetingExecution.appendFrom("meetings");

        // The database is chosen by the gathering id parsed from the request URI, and the union is
        // built from the outer events select plus the two derived selects.
        Cursor cursor = execution.unionQuery(getDatabase(getGatheringId(execution.getUri())), personalEventExecution.buildQuery(), meetingExecution.buildQuery());
        // Registers the request URI, so a change notified on that URI tells observers of this
        // cursor to re-query.
        cursor.setNotificationUri(getContentResolver(), execution.getUri());
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        // The merged view has no single table to write to, so insert, bulkInsert, update and
        // delete all throw.
        throw new UnsupportedOperationException();
    }

    /**
     * Not Implemented
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    String getPrimaryTableName()
    {
        // No single table backs this provider; queryCollection names its own tables.
        return null;
    }

    /**
     * Inherits the event column names and adds plain _id and name, which the switch in
     * queryCollection passes through unchanged by its default branch.
     */
    public interface Columns extends EventProvider.Columns
    {
        public String _ID = "_id";
        public String NAME = "name";
    }
}
