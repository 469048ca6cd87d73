/*
 * Keeps comments for any entity in one comments table and scopes each request to a single entity
 * taken from its URI. getEntityCondition reads the feature type and entity id out of the path.
 * prepareQuery adds that condition to every query, and delete puts it ahead of the caller's
 * selection, so queries and deletes on one entity's URI stay within that entity's comments.
 */
package com.zenmebex.android.data.providers;

import android.database.DatabaseUtils;
import android.net.Uri;
import android.content.UriMatcher;
import android.text.TextUtils;

import com.zenmebex.android.data.QueryExecution;

/**
 * Comments of one entity, given by feature type and id in the URI, as SocialFeedProvider scopes
 * its rows by owner: .../posts/5/comments holds the comments whose kind is "posts" and
 * resource_id 5.
 */
public class CommentProvider extends AbstractProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.CommentProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The entity's comments are the collection, so inserts and bulk inserts go through it.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/*/#/comments", COLLECTION);
    }

    public static Uri getContentUri(long gatheringId, String featureType, long entityId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/" + featureType + "/" + entityId + "/comments");
    }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }
    @Override String getPrimaryTableName() { return "comments"; }

    String getEntityCondition(Uri uri) {
        // The path .../gatherings/3/posts/5/comments splits into [gatherings, 3, posts, 5,
        // comments]. Index 2 gives kind 'posts', quoted by sqlEscapeString, and index 3 gives
        // resource_id 5, which the # in the pattern guarantees is digits.
        return getPrimaryTableName() + ".kind = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2))
                + " AND " + getPrimaryTableName() + ".resource_id = " + Long.parseLong(uri.getPathSegments().get(3));
    }

    @Override void prepareQuery(QueryExecution execution) {
        super.prepareQuery(execution);
        execution.appendWhere(getEntityCondition(execution.getUri()));
    }

    @Override int delete(int match, Uri uri, String selection, String[] selectionArgs) {
        // Deletes are allowed only on an entity's comment collection; any other match throws at
        // once.
        if (match != COLLECTION) throw new IllegalArgumentException("Unsupported URI: " + uri);
        String where = getEntityCondition(uri);
        // For example, the selection "_id = ?" gives "comments.kind = 'posts' AND
        // comments.resource_id = 5 AND _id = ?". An empty selection deletes all of that entity's
        // comments.
        if (!TextUtils.isEmpty(selection)) where += " AND " + selection;
        return super.delete(match, uri, where, selectionArgs);
    }
}
