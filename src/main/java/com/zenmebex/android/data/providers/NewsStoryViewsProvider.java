/*
 * Serves the news_story_views table through a single collection URI per gathering, leaving every
 * operation to the user-entity superclass.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * Which news stories the user has seen.
 */
public class NewsStoryViewsProvider extends UserEntityProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.NewsStoryViewsProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Collection only; there is no URI for a single view.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/news_story_views", COLLECTION);
    }

    public static Uri getContentUri(long gatheringId) { return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/news_story_views"); }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }
    @Override String getPrimaryTableName() { return "news_story_views"; }
}
