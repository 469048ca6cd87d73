/*
 * Exposes a gathering's attendees_terms table through one collection URI. A delete with no
 * selection removes rows for attendees that no longer exist. Each change also notifies the
 * attendees URI of the same gathering.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class AttendeeTermProvider extends AbstractProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.AttendeeTermProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/attendees_terms", COLLECTION);
    }

    public static Uri getContentUri(long gatheringId) { return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/attendees_terms"); }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }
    @Override String getPrimaryTableName() { return "attendees_terms"; }

    @Override int delete(int match, Uri uri, String selection, String[] selectionArgs) {
        final String cleanupFilteringSelection = "attendee_id NOT IN (SELECT _id FROM attendees)";
        // A null selection on the collection becomes an orphan cleanup: only rows whose
        // attendee_id is missing from attendees are deleted.
        if (match == COLLECTION && selection == null) selection = cleanupFilteringSelection;
        return super.delete(match, uri, selection, selectionArgs);
    }

    @Override void notifyChange(int match, Uri uri){
        super.notifyChange(match, uri);
        // Attendee queries read this table through the category term subqueries in
        // AttendeeProvider.Columns, so attendee observers are told to reload.
        getContentResolver().notifyChange(AttendeeProvider.getContentUri(getGatheringId(uri)), null);
    }

}
