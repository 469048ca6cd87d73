/*
 * Maps content URIs under one gathering's events to SQL run against that gathering's database.
 * Callers build URIs with the static getContentUri, getSpeakersUri and getSurveysUri helpers.
 * URI_MATCHER turns each URI into a route code, and query either fills the QueryExecution itself
 * or hands it to AbstractProvider. The speaker and survey routes read through join tables, order
 * rows by the link's position, and register the result cursor for notification on the request URI.
 * Columns holds projection fragments, several of them subqueries correlated on events._id or
 * events.location_id, so they need events in the query's FROM clause.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.QueryExecution;

/**
 * Serves the events of one gathering. The limit, speaker and survey routes are handled here. COLLECTION
 * and ITEM fall through to AbstractProvider in both query and getType.
 */
public class EventProvider extends AbstractProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.EventProvider";

    /**
     * Route codes returned by URI_MATCHER and switched on in query and getType; they sit alongside
     * the COLLECTION and ITEM codes inherited from AbstractProvider.
     */
    public static final int COLLECTION_LIMIT = 5;
    public static final int EVENT_SURVEYS = 4;
    public static final int EVENT_SPEAKERS = 3;
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Each "#" matches only a numeric segment, so gatherings/7/events/limit/20 matches here
        // while gatherings/7/events/limit/all matches no route.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events/limit/#", COLLECTION_LIMIT);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events", COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events/#", ITEM);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events/#/speakers", EVENT_SPEAKERS);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events/#/surveys", EVENT_SURVEYS);
    }

    static public Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY
            + "/gatherings/" + gatheringId + "/events");
    }

    /**
     * The overload is picked by argument type. getContentUri(7, 20) with an int builds
     * .../gatherings/7/events/limit/20, while getContentUri(7, 20L) with a long builds the item
     * URI .../gatherings/7/events/20.
     */
    static public Uri getContentUri(long gatheringId, int limit) {
        return Uri.parse("content://" + AUTHORITY
            + "/gatherings/" + gatheringId
            + "/events/limit/" + limit);
    }

    /**
     * Appending the event id gives gatherings/{gathering}/events/{event}, the ITEM route, which
     * the speaker and survey URIs below extend.
     */
    static public Uri getContentUri(long gatheringId, long eventId) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), eventId);
    }

    static public Uri getSpeakersUri(long gatheringId, long eventId) {
        return getContentUri(gatheringId, eventId).buildUpon().appendPath("speakers").build();
    }

    static public Uri getSurveysUri(long gatheringId, long eventId) {
        return getContentUri(gatheringId, eventId).buildUpon().appendPath("surveys").build();
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    Cursor query(QueryExecution execution) {
        switch (execution.getUriMatch()) {
        case COLLECTION_LIMIT:
            // The last path segment holds the limit digits, e.g. "20" from
            // gatherings/7/events/limit/20. The limit is set on the execution before it runs as an
            // ordinary collection query.
            execution.setLimit(execution.getUri().getLastPathSegment());
            return queryCollection(execution);
        case EVENT_SPEAKERS:
            return queryEventSpeakers(execution);
        case EVENT_SURVEYS:
            return queryEventSurveys(execution);
        default:
            return super.query(execution);
        }
    }

    Cursor queryEventSpeakers(QueryExecution execution) {
        // The segments of gatherings/7/events/12/speakers are [gatherings, 7, events, 12,
        // speakers], so index 3 is the event id "12". The route only matches when that segment is
        // numeric, and the value is spliced into the WHERE text.
        String id = execution.getUri().getPathSegments().get(3);

        // The join clause is appended after the table name, so these two appendFrom calls must
        // keep this order. The result lists each speaker linked to the event, ordered by
        // events_speakers.position.
        execution.appendFrom("speakers");
        execution.appendFrom(
                "INNER JOIN events_speakers es ON speakers." + BaseColumns._ID + " = es.speaker_id");
        execution.appendWhere("es.event_id = " + id);
        execution.setSortOrder("es.position");

        // The database is chosen per gathering from the URI. Registering the request URI lets a
        // notifyChange on gatherings/7/events, as sent by EventSpeakerProvider, reach this cursor,
        // because Android's cursor notification also fires for descendant URIs.
        Cursor cursor = execution.query(getDatabase(getGatheringId(execution.getUri())));
        cursor.setNotificationUri(getContentResolver(), execution.getUri());
        return cursor;
    }

    /**
     * Mirrors queryEventSpeakers over surveys; here the alias es names events_surveys.
     */
    Cursor queryEventSurveys(QueryExecution execution) {
        String id = execution.getUri().getPathSegments().get(3);

        execution.appendFrom("surveys");
        execution.appendFrom(
                "INNER JOIN events_surveys es ON surveys." + BaseColumns._ID + " = es.survey_id");
        execution.appendWhere("es.event_id = " + id);
        execution.setSortOrder("es.position");

        // Works like the speaker route for notification: EventSurveyProvider notifies the parent
        // events URI, and this cursor's URI is a descendant of it.
        Cursor cursor = execution.query(getDatabase(getGatheringId(execution.getUri())));
        cursor.setNotificationUri(getContentResolver(), execution.getUri());
        return cursor;
    }

    @Override
    String getType(int uriMatch, Uri uri) {
        // The speaker and survey routes return lists, hence the dir MIME types. Every other code,
        // including an unmatched one, is left to AbstractProvider.
        switch (uriMatch) {
        case EVENT_SPEAKERS:
            return "vnd.android.cursor.dir/vnd.zenmebex.speakers";
        case EVENT_SURVEYS:
            return "vnd.android.cursor.dir/vnd.zenmebex.surveys";
        default:
            return super.getType(uriMatch, uri);
        }
    }

    @Override
    String getPrimaryTableName() {
        return "events";
    }

    /**
     * Plain names refer to columns of events. Entries containing AS are expressions or qualified
     * columns returned under a fixed alias. A correlated subquery that finds no row yields NULL.
     */
    public interface Columns extends BaseColumns {
        /**
         * Joins the colors of the event's terms that have a color with commas, in events_terms
         * rowid order. Terms with colors a and b give "a,b"; an event with none gives NULL.
         */
        String CATEGORY_COLOR_TERMS =
            "(SELECT GROUP_CONCAT(term_color, ',') FROM (SELECT terms.color as term_color FROM events_terms"
                + " JOIN terms ON events_terms.term_id = terms._id JOIN categories ON terms.category_id ="
                + " categories._id WHERE terms.color IS NOT NULL AND events_terms.event_id = events._id"
                + " ORDER BY events_terms.rowid)) AS colored_category_terms";
        String CONTAINER_ID = "container_id";
        String DESCRIPTION = "description";
        /**
         * Joins the names of terms in listable categories with a space, bullet and space, e.g.
         * "Keynote • Design". CATEGORY_TERMS below is the same but filters on displayable instead.
         */
        String CATEGORY_LIST_TERMS =
                "(SELECT GROUP_CONCAT(term_name, ' \u2022 ') FROM (SELECT terms.name AS term_name FROM events_terms"
                        + " JOIN terms ON events_terms.term_id = terms._id JOIN categories ON terms.category_id ="
                        + " categories._id WHERE categories.listable = 1 AND events_terms.event_id = events._id"
                        + " ORDER BY events_terms.rowid)) AS listable_category_terms";
        String CATEGORY_TERMS =
                "(SELECT GROUP_CONCAT(term_name, ' \u2022 ') FROM (SELECT terms.name AS term_name FROM events_terms"
                        + " JOIN terms ON events_terms.term_id = terms._id JOIN categories ON terms.category_id ="
                        + " categories._id WHERE categories.displayable = 1 AND events_terms.event_id = events._id"
                        + " ORDER BY events_terms.rowid)) AS category_terms";
        /**
         * LIMIT 1 keeps the scalar subquery to one row; when no location matches, the result is
         * NULL.
         */
        String LOCATION_NAME = "(SELECT name FROM locations WHERE locations._id = events.location_id LIMIT 1)"
                + " AS location_name";
        String LOCATION_URL = "(SELECT url FROM locations WHERE locations._id = events.location_id LIMIT 1)"
                + " AS location_url";
        String START_DATE = "start_date";
        String START_TIME = "start_time";
        String END_TIME = "end_time";
        String DAY = "day";
        String DAY_TIME = "day_time";
        String STARTS_AT = "starts_at";
        String ENDS_AT = "ends_at";
        String SORT_STARTS_AT = "sort_starts_at";
        String SORT_ENDS_AT = "sort_ends_at";
        String BREAKOUT = "breakout";
        /**
         * The table qualifier makes _id resolve to events even if another table with _id is
         * joined. The alias keeps the cursor column named _id.
         */
        String _ID = "events._id AS _id";
        /**
         * A constant column: every row reads kind = 'event'.
         */
        String KIND = "'event' AS kind";
        String LOCATION_ID = "location_id";
        /**
         * Yields 1 when the event's location has a map_id above 0 or an address, otherwise NULL.
         */
        String MAPPABLE = "(SELECT 1 FROM locations WHERE locations._id = events.location_id AND"
                + " (locations.map_id > 0 OR locations.address IS NOT NULL)) AS mappable";
        /**
         * Yields 1 while a favorite_resources row of kind 'event' for this event has no
         * removed_at, otherwise NULL.
         */
        String FAVORITE = "(SELECT 1 FROM favorite_resources fr WHERE fr.entity_id = events._id"
                + " AND fr.kind = 'event' AND fr.removed_at IS NULL) AS favorite";
        String NAME = "events.name AS name";
        String CREDITS = "credits";
        String POSITION = "events.position AS position";
        /**
         * The names are joined with the two-character separator ||, which is a string literal here
         * and not SQL concatenation. Order follows events_speakers.position.
         */
        String SPEAKER_NAMES =
                "(SELECT GROUP_CONCAT(event_speaker_name, '||') FROM (SELECT event_speaker_name FROM events_speakers"
                        + " JOIN speakers ON events_speakers.speaker_id = speakers._id WHERE"
                        + " events_speakers.event_id = events._id"
                        + " ORDER BY events_speakers.position)) AS speaker_names";
        /**
         * Builds JSON array text of the event's speakers, ordered by position. IFNULL turns no
         * speakers into "[]"; one speaker gives
         * "[{"full_name":...,"organization":...,"photo_url":...}]". Relies on SQLite's JSON_OBJECT
         * function.
         */
        String SPEAKERS_JSON =
            "(SELECT '[' || IFNULL(GROUP_CONCAT(object, ','), '') || ']' FROM"
                + " (SELECT JSON_OBJECT('full_name', full_name, 'organization', organization, 'photo_url', photo_url)"
                + " AS object FROM events_speakers JOIN speakers ON events_speakers.speaker_id = speakers._id WHERE"
                + " events_speakers.event_id = events._id"
                + " ORDER BY events_speakers.position)) AS speakers_json";
        /**
         * Reads the same approximated column as APPROXIMATED, returned under the alias hide_times.
         */
        String HIDE_TIMES = "approximated AS hide_times";
        String APPROXIMATED = "approximated";
        String TIME_ZONE_ABBREVIATION = "time_zone_abbreviation";
        String EVENT_TYPE = "event_type";
        String HEADER_IMAGE_URL = "header_image_url";
        String HEADER_IMAGE_LINK = "header_image_link";
        String POLL_NAME = "poll_name";
        String POLL_LINK = "poll_link";
        String CHECK_IN_CODE = "check_in_code";
        String CHECK_IN_TYPE = "check_in_type";
        String CHECK_IN_STARTS_AT = "check_in_starts_at";
        String CHECK_IN_ENDS_AT = "check_in_ends_at";
        String REGISTRATION_REQUIRED = "registration_required";
    }
}
