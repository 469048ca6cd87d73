/*
 * Serves the locations table for each gathering by collection or by item id. The base provider
 * does the work, and getContentUri builds only the collection path.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * Places of the gathering. Events and exhibitors point at them by location_id, and a location on a
 * map has a map_id.
 */
public class LocationProvider extends AbstractProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.LocationProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/locations", COLLECTION);
        // An item URI is the collection path followed by a numeric location id.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/locations/#", ITEM);
    }

    public static Uri getContentUri(long gatheringId) { return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/locations"); }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }
    @Override String getPrimaryTableName() { return "locations"; }
}
