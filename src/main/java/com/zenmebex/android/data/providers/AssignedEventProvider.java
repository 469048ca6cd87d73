/*
 * Exposes a gathering's assigned_events table. Collection URIs behave as in the base provider. The
 * second URI pattern carries an event id rather than a row id, so inserting or deleting at
 * .../assigned_events/{eventId} creates or removes rows by event_id. Every change also notifies
 * the event and scheduled-event URIs of the same gathering.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;
import android.text.TextUtils;

public class AssignedEventProvider extends AbstractProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.AssignedEventProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * ITEM is never registered here, so query and update on a .../assigned_events/# URI reach the
     * base default branch and throw.
     */
    private static final int EVENT_ID = 3;

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/assigned_events", COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/assigned_events/#", EVENT_ID);
    }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }
    @Override String getPrimaryTableName() { return "assigned_events"; }

    public static Uri getContentUri(long gatheringId){
        return Uri.parse("content://"+ AUTHORITY+"/gatherings/" + gatheringId + "/assigned_events");
    }

    public static Uri getContentUri(long gatheringId, long itemId){
        return Uri.parse("content://"+ AUTHORITY+"/gatherings/" +gatheringId+ "/assigned_events/" + itemId);
    }

    @Override
    long insert(int match, Uri uri, ContentValues values) {
        // The caller's values are discarded; the new row holds only event_id from the URI. For
        // example, .../assigned_events/15 inserts event_id = 15.
        if (match == EVENT_ID) {
            values = new ContentValues();
            values.put("event_id", uri.getLastPathSegment());
            return getDatabase(getGatheringId(uri)).insert(getPrimaryTableName(), null, values);
        }
        else return super.insert(match, uri, values);
    }

    @Override
    int delete(int match, Uri uri, String selection, String[] selectionArgs) {
        if (match == EVENT_ID) {
            // Matches on event_id rather than _id, so every row for that event is removed,
            // narrowed by any caller selection ANDed after it.
            String idSelection = "event_id" + " = " + uri.getLastPathSegment();
            if (!TextUtils.isEmpty(selection))  idSelection += " AND " + selection;
            return getDatabase(getGatheringId(uri)).delete(getPrimaryTableName(), idSelection, selectionArgs);
        }
        else return super.delete(match, uri, selection, selectionArgs);
    }

    @Override void notifyChange(int match, Uri uri) {
        super.notifyChange(match, uri);
        long gatheringId = getGatheringId(uri);
        // Event and scheduled-event listings for the gathering are notified as well, so their
        // observers reload on any change to assignments.
        getContentResolver().notifyChange(EventProvider.getContentUri(gatheringId), null);
        getContentResolver().notifyChange(ScheduledEventProvider.getContentUri(gatheringId), null);
    }

    @Override String getType(int match, Uri uri) {
        // An event-id URI reports the single-item MIME type.
        if (match == EVENT_ID) return super.getType(ITEM, uri);
        else return super.getType(match, uri);
    }
}
