/*
 * Exposes a gathering's attendees_links table through the base collection and item handling. A
 * collection delete with no selection removes only the links whose attendee no longer exists.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class AttendeeLinkProvider extends AbstractProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.AttendeeLinkProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/attendees_links", COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/attendees_links/#", ITEM);
    }

    public static Uri getContentUri(long gatheringId) { return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/attendees_links"); }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }
    @Override String getPrimaryTableName() { return "attendees_links"; }

    @Override int delete(int match, Uri uri, String selection, String[] selectionArgs) {
        final String cleanupFilteringSelection = "attendee_id NOT IN (SELECT _id FROM attendees)";
        // Only a null selection triggers the orphan cleanup, e.g. links whose attendee_id is
        // missing from attendees. An empty string is passed through unchanged, and item deletes
        // are unaffected.
        if (match == COLLECTION && selection == null) selection = cleanupFilteringSelection;
        return super.delete(match, uri, selection, selectionArgs);
    }

}
