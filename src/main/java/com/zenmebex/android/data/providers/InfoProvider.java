/*
 * Serves the info table for each gathering, by collection or by item id. The two-argument
 * getContentUri appends the id so the result matches the ITEM pattern; gathering 3 and info 12
 * give .../gatherings/3/info/12.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;

/**
 * The items of the gathering's info features, each with its HTML content; each row names its
 * feature_id.
 */
public class InfoProvider extends AbstractProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.InfoProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/info", COLLECTION);
        // The # accepts only digits, so an item URI must end in a numeric info id.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/info/#", ITEM);
    }

    public static Uri getContentUri(long gatheringId) { return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/info"); }

    public static Uri getContentUri(long gatheringId, long infoId) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), infoId);
    }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }
    @Override String getPrimaryTableName() { return "info"; }
}
