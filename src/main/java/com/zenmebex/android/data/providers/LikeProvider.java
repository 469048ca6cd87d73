/*
 * Serves the likes table through a single collection URI per gathering, with every operation
 * handled by the user-entity superclass.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * The user's likes of social objects, keyed by entity_id and kind.
 */
public class LikeProvider extends UserEntityProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.LikeProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Collection only; there is no URI for a single like.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/likes", COLLECTION);
    }

    public static Uri getContentUri(long gatheringId) { return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/likes"); }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }
    @Override String getPrimaryTableName() { return "likes"; }
}
