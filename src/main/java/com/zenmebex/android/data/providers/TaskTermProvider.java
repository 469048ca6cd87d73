/*
 * Exposes a gathering's tasks_terms link table through a single collection URI; no item URI is
 * registered. Any change it reports is also reported on the gathering's task collection URI, since
 * task queries read tasks_terms through their joins and subqueries.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class TaskTermProvider extends AbstractProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.TaskTermProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/tasks_terms");
    }

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/tasks_terms", COLLECTION);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    void notifyChange(int uriMatch, Uri uri) {
        super.notifyChange(uriMatch, uri);

        // The gathering id taken from the changed URI decides which gathering's task URI is
        // notified.
        getContentResolver().notifyChange(TaskProvider.getContentUri(getGatheringId(uri)), null);
    }

    @Override
    String getPrimaryTableName() {
        return "tasks_terms";
    }
}
