/*
 * Serves the check_ins table under one collection URI per gathering. getContentUri builds the same
 * gatherings/{id}/check_ins path the matcher registers, and every read and write is left to the
 * user-entity superclass.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * The user's check-ins, made on the device and sent by the upload service.
 */
public class CheckInProvider extends UserEntityProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.CheckInProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // There is no item pattern, so in this provider a single check-in is reached only through
        // the collection with a selection.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/check_ins", COLLECTION);
    }

    public static Uri getContentUri(long gatheringId) { return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/check_ins"); }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }
    @Override String getPrimaryTableName() { return "check_ins"; }
}
