/*
 * Exposes social feed rows that belong to one owner within a gathering. The URI carries an owner
 * type and an owner id. prepareQuery and delete both read these from the path and restrict the
 * social_feed table to rows matching them.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.zenmebex.android.data.QueryExecution;

public class SocialFeedProvider extends AbstractProvider
{
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.SocialFeedProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * For example, (7, "posts", 15) gives …/gatherings/7/social_feed/posts/15; the * segment
     * accepts any type and the last segment must be numeric.
     */
    public static Uri getContentUri(long gatheringId, String ownerType, long ownerId)
    {
        return ContentUris.appendId(Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/social_feed")
                .buildUpon()
                .appendPath(ownerType), ownerId)
                .build();
    }

    static
    {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/social_feed/*/#", COLLECTION);
    }

    @Override
    UriMatcher getUriMatcher()
    {
        return URI_MATCHER;
    }

    @Override
    void prepareQuery(QueryExecution execution)
    {
        super.prepareQuery(execution);
        if(execution.getUriMatch() == COLLECTION)
        {
            String ownerId = execution.getUri().getLastPathSegment();
            // Path segments are gatherings, the gathering id, social_feed, the type, and the owner
            // id, so index 3 is the type.
            String ownerType = execution.getUri().getPathSegments().get(3);
            // Drops the last character, so "posts" becomes "post"; callers must pass the type with
            // one extra trailing character.
            ownerType = ownerType.substring(0,ownerType.length()-1);
            // The owner type is quoted with sqlEscapeString, while the owner id is a digit-only
            // segment from the # pattern.
            execution.appendWhere(getPrimaryTableName() + ".owner_type = " + DatabaseUtils.sqlEscapeString(ownerType));
            execution.appendWhere(getPrimaryTableName() + ".owner_id = '" + ownerId + "'");
        }
    }

    @Override
    int delete(int match, Uri uri, String whereClause, String[] selectionArgs)
    {
        // Deletes are accepted only on the owner collection URI.
        if(match != COLLECTION)
        {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // Parses owner id and type exactly as prepareQuery does, so delete removes the same rows a
        // query on that URI returns.
        String ownerId = uri.getLastPathSegment();
        String ownerType = uri.getPathSegments().get(3);
        ownerType = ownerType.substring(0,ownerType.length()-1);

        String where = getPrimaryTableName() + ".owner_type = " + DatabaseUtils.sqlEscapeString(ownerType);
        where += " AND " + getPrimaryTableName() + ".owner_id = '" + ownerId + "'";

        // The caller's clause is ANDed, in parentheses, after the owner filter. selectionArgs bind
        // only to placeholders in that clause, since the owner filter uses none.
        if (!TextUtils.isEmpty(whereClause))
        {
            where += " AND (" + whereClause + ")";
        }

        // Returns the number of rows SQLite reports as deleted from the gathering's database.
        return getDatabase(getGatheringId(uri)).delete(getPrimaryTableName(), where, selectionArgs);
    }

    @Override
    String getPrimaryTableName()
    {
        return "social_feed";
    }
}
