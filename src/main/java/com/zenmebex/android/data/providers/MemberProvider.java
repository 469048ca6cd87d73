/*
 * Serves the members table for each gathering by collection or by item id, leaving every operation
 * to the base provider.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * Members of the gathering, by collection or by id.
 */
public class MemberProvider extends AbstractProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.MemberProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/members", COLLECTION);
        // The item pattern takes a numeric member id, but getContentUri builds only the collection
        // path.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/members/#", ITEM);
    }

    public static Uri getContentUri(long gatheringId) { return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/members"); }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }
    @Override String getPrimaryTableName() { return "members"; }
}
