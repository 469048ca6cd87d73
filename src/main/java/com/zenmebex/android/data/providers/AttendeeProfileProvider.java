/*
 * Exposes a gathering's attendee_profile table through a single collection URI, with all behaviour
 * inherited from the base provider.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class AttendeeProfileProvider extends AbstractProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.AttendeeProfileProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // No item pattern is registered, so only the collection URI is accepted and item URIs
        // throw.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/attendee_profile", COLLECTION);
    }

    public static Uri getContentUri(long gatheringId) { return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/attendee_profile"); }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }
    @Override String getPrimaryTableName() { return "attendee_profile"; }
}
