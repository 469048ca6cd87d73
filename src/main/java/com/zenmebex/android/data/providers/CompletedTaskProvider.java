/*
 * Serves the completed_tasks table through a single collection URI per gathering. getContentUri
 * builds exactly the registered path, and all reads and writes come from the user-entity
 * superclass.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * Tasks the user has completed; TaskProvider reads them for its complete column.
 */
public class CompletedTaskProvider extends UserEntityProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.CompletedTaskProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Collection only; there is no URI for a single completed task.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/completed_tasks", COLLECTION);
    }

    public static Uri getContentUri(long gatheringId) { return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/completed_tasks"); }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }
    @Override String getPrimaryTableName() { return "completed_tasks"; }
}
