/*
 * Serves the posts table for each gathering by collection or by post id. The two-argument
 * getContentUri appends the id so the result matches the ITEM pattern; gathering 3 and post 5 give
 * .../gatherings/3/posts/5.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;

/**
 * Posts of the gathering's feed; comment lists read a post's author from here.
 */
public class PostProvider extends AbstractProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.PostProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/posts", COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/posts/#", ITEM);
    }

    public static Uri getContentUri(long gatheringId) { return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/posts"); }
    public static Uri getContentUri(long gatheringId, long postId) {
        // withAppendedId adds the post id as the final path segment, the form the # in the item
        // pattern expects.
        return ContentUris.withAppendedId(getContentUri(gatheringId), postId);
    }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }
    @Override String getPrimaryTableName() { return "posts"; }
}
