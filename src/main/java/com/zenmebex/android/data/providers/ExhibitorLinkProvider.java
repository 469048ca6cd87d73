package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * Provider for exhibitor links, with the COLLECTION and ITEM codes. There is no notifyChange
 * override, so the exhibitor collection URI isn't notified from here.
 */
public class ExhibitorLinkProvider extends AbstractProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.ExhibitorLinkProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/exhibitors_links", COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/exhibitors_links/#", ITEM);
    }

    static public Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY
                + "/gatherings/" + gatheringId + "/exhibitors_links");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "exhibitors_links";
    }
}
