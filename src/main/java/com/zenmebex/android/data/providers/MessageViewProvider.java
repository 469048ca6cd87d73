/*
 * Serves the message_views table through a single collection URI per gathering, with every read
 * and write handled by the user-entity superclass.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * Which messages the user has seen or removed.
 */
public class MessageViewProvider extends UserEntityProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.MessageViewProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Collection only; a single view is reached by a selection.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/message_views", COLLECTION);
    }

    public static Uri getContentUri(long gatheringId) { return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/message_views"); }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }
    @Override String getPrimaryTableName() { return "message_views"; }
}
