/*
 * Serves the events_links table through a single collection URI per gathering, leaving every
 * operation to the base provider.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * Links of events, written by EventMapping.
 */
public class EventLinkProvider extends AbstractProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.EventLinkProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Collection only, with no item pattern, so rows are reached through selections on the
        // collection.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events_links", COLLECTION);
    }

    public static Uri getContentUri(long gatheringId) { return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/events_links"); }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }
    @Override String getPrimaryTableName() { return "events_links"; }
}
