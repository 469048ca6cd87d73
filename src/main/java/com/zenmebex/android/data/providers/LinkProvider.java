/*
 * Serves the links table for each gathering by collection or by item id, leaving every operation
 * to the base provider.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * The links of the gathering's link features; each row names its feature_id.
 */
public class LinkProvider extends AbstractProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.LinkProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/links", COLLECTION);
        // The item pattern takes a numeric id, but getContentUri builds only the collection path.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/links/#", ITEM);
    }

    public static Uri getContentUri(long gatheringId) { return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/links"); }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }
    @Override String getPrimaryTableName() { return "links"; }
}
