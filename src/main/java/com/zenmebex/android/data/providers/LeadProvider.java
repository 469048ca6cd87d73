/*
 * Serves the leads table by collection or by lead id, with every read and write left to the
 * user-entity superclass.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * Leads scanned by the user. A removed lead keeps its row with removed_at set until it is
 * uploaded.
 */
public class LeadProvider extends UserEntityProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.LeadProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/leads", COLLECTION);
        // getContentUri builds only the collection path; the item pattern expects that path
        // followed by a numeric id.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/leads/#", ITEM);
    }

    public static Uri getContentUri(long gatheringId) { return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/leads"); }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }
    @Override String getPrimaryTableName() { return "leads"; }
}
