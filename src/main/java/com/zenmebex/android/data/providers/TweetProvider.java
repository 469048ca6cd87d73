/*
 * Serves a gathering's tweets, plus a URI form that caps how many rows come back. A URI ending in
 * limit/<n> matches its own code. query handles that code by setting the limit from the last path
 * segment and running a collection query; every other URI goes to AbstractProvider.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.zenmebex.android.data.QueryExecution;

public class TweetProvider extends AbstractProvider {

    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.TweetProvider";

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Match code for the limit URI. query tells the limit URI apart from the plain collection only
     * by this value, so it must differ from COLLECTION.
     */
    private static final int URI_MATCH_TWEETS_LIMIT = 3;

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/tweets");
    }

    /**
     * Gathering 3 with limit 5 gives .../gatherings/3/tweets/limit/5, and the 5 is later read back
     * as the row limit.
     */
    public static Uri getContentUri(long gatheringId, int limit) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/tweets/limit/" + limit);
    }

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/tweets", COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/tweets/limit/#", URI_MATCH_TWEETS_LIMIT);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    Cursor query(QueryExecution query) {
        if (query.getUriMatch() == URI_MATCH_TWEETS_LIMIT) {
            // The limit is passed as text, for example "5"; because the pattern uses #, only a
            // numeric segment matches this code.
            query.setLimit(query.getUri().getLastPathSegment());
            return queryCollection(query);
        }

        return super.query(query);
    }

    @Override
    String getPrimaryTableName() {
        return "tweets";
    }
}
