/*
 * Serves speakers for each gathering as a collection, single items and a per-speaker event list.
 * querySpeakerEvents handles the event list by joining events to events_speakers and filtering on
 * the speaker id from the path. Any speaker change also notifies the gathering's event URI.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.QueryExecution;

public class SpeakerProvider extends AbstractProvider
{
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.SpeakerProvider";

    /**
     * Match code for the per-speaker events path, handled in query instead of the inherited
     * routing.
     */
    public static final int SPEAKER_EVENTS = 3;

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    public static Uri getContentUri(long gatheringId)
    {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/speakers");
    }

    public static Uri getContentUri(long gatheringId, long speakerId)
    {
        return ContentUris.withAppendedId(getContentUri(gatheringId), speakerId);
    }

    /**
     * For example, (5, 9) gives …/gatherings/5/speakers/9/events.
     */
    public static Uri getEventsUri(long gatheringId, long speakerId)
    {
        return getContentUri(gatheringId, speakerId).buildUpon().appendPath("events").build();
    }

    static
    {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/speakers", COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/speakers/#", ITEM);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/speakers/#/events", SPEAKER_EVENTS);
    }

    @Override
    UriMatcher getUriMatcher()
    {
        return URI_MATCHER;
    }

    @Override
    Cursor query(QueryExecution execution)
    {
        if(execution.getUriMatch() == SPEAKER_EVENTS)
        {
            return querySpeakerEvents(execution);
        }
        else
        {
            return super.query(execution);
        }
    }

    Cursor querySpeakerEvents(QueryExecution execution)
    {
        // Segment 3 is the speaker id, and the # pattern guarantees it is digits.
        String id = execution.getUri().getPathSegments().get(3);
        execution.appendFrom("events");
        // The join text is appended as a from part right after events, forming one FROM clause
        // that keeps only events linked to this speaker.
        execution.appendFrom("INNER JOIN events_speakers es ON events._id = es.event_id");
        execution.appendWhere("es.speaker_id = " + id);
        Cursor cursor = execution.query(getDatabase(getGatheringId(execution.getUri())));
        // Registers the request URI so observers of this cursor are told when changes are notified
        // on it.
        cursor.setNotificationUri(getContentResolver(), execution.getUri());
        return cursor;
    }

    @Override
    void notifyChange(int match, Uri uri)
    {
        super.notifyChange(match, uri);
        // Also notifies the gathering's event collection URI, so observers of the event list
        // re-query after a speaker changes.
        getContentResolver().notifyChange(EventProvider.getContentUri(getGatheringId(uri)), null);
    }

    @Override
    String getPrimaryTableName()
    {
        return "speakers";
    }

    public interface Columns extends BaseColumns
    {
        public String FULL_NAME = "full_name";
        public String BIO = "bio";
        public String JOB_TITLE = "job_title";
        public String ORGANIZATION = "organization";
        public String PHOTO_URL = "photo_url";
        public String KIND = "kind";
        /**
         * Groups speakers by last-name initial unless they are featured; for example, last_name
         * "smith" with no featured_position gives "S", and any featured speaker gives 'Spotlight'.
         */
        String GROUP_NAME = "CASE WHEN featured_position IS NULL THEN upper(substr(last_name,1,1)) ELSE 'Spotlight' END AS group_name";
    }
}
