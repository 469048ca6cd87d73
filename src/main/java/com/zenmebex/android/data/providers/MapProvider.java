/*
 * Serves the maps table for each gathering. The two-argument getContentUri appends the map id so
 * the result matches the ITEM pattern; gathering 3 and map 2 give .../gatherings/3/maps/2.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;

/**
 * The gathering's maps, by collection or by id.
 */
public class MapProvider extends AbstractProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.MapProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/maps", COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/maps/#", ITEM);
    }

    public static Uri getContentUri(long gatheringId) { return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/maps"); }
    public static Uri getContentUri(long gatheringId, long mapId) {
        // withAppendedId adds the id as one more path segment, the form the # in the item pattern
        // expects.
        return ContentUris.withAppendedId(getContentUri(gatheringId), mapId);
    }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }
    @Override String getPrimaryTableName() { return "maps"; }
}
