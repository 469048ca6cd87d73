/*
 * Exposes a gathering's tasks_links table through content URIs, with no behaviour beyond
 * AbstractProvider's. The matcher maps the collection URI and a single-link URI to the shared
 * COLLECTION and ITEM codes, and getPrimaryTableName tells the base class which table to use.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class TaskLinkProvider extends AbstractProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.TaskLinkProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/tasks_links");
    }

    static {
        // COLLECTION is the collection and ITEM a single link by id.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/tasks_links", COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/tasks_links/#", ITEM);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "tasks_links";
    }
}
