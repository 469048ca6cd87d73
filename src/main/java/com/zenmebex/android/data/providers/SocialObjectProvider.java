/*
 * Stores social objects for each gathering. A single insert goes through the inherited replace,
 * and a bulk insert replaces rows with an sqlcipher InsertHelper inside one transaction. Columns
 * supplies a projection that reports whether each object is liked.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;

public class SocialObjectProvider extends AbstractProvider
{
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.SocialObjectProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    public static Uri getContentUri(long gatheringId)
    {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/social_objects");
    }

    public static Uri getContentUri(long gatheringId, long objectId)
    {
        return ContentUris.withAppendedId(getContentUri(gatheringId), objectId);
    }

    static
    {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/social_objects", COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/social_objects/#", ITEM);
    }

    @Override
    UriMatcher getUriMatcher()
    {
        return URI_MATCHER;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        int match = getUriMatcher().match(uri);
        // The insert is performed as a replace. A non-positive id is treated as failure and
        // returns null without notifying.
        long id = replace(match, uri, values);
        if(id > 0)
        {
            return notifyInserted(match, uri, id);
        }
        else
        {
            return null;
        }
    }

    @Override
    int bulkInsert(int match, Uri uri, ContentValues[] valuesArray)
    {
        // Bulk loading is allowed only on the collection URI; an item URI throws.
        if(match == COLLECTION)
        {
            SQLiteDatabase db = getDatabase(getGatheringId(uri));

            DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(db, getPrimaryTableName());

            // All rows are written in one transaction, so a failure partway leaves none of the
            // batch applied.
            db.beginTransaction();

            try
            {
                for(ContentValues values : valuesArray)
                {
                    // replace overwrites any existing row that conflicts with the incoming values
                    // instead of failing.
                    inserter.replace(values);
                }
                // The returned count is the number of values passed in; it is not checked against
                // the result of each replace.
                int valueCount = valuesArray.length;
                // Marked successful only after the loop finishes, so an exception thrown by any
                // row skips this and endTransaction rolls everything back.
                db.setTransactionSuccessful();
                return valueCount;
            }
            finally
            {
                // Runs on both success and failure; it ends the transaction and then closes the
                // helper.
                db.endTransaction();
                inserter.close();
            }
        }
        else
        {
            throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
        }
    }

    @Override
    String getPrimaryTableName()
    {
        return "social_objects";
    }

    public interface Columns extends BaseColumns
    {
        /**
         * Correlated subquery that yields the entity id of one non-removed like whose id and kind
         * both match the object, or NULL when there is none.
         */
        String LIKED = "(SELECT entity_id " +
                "FROM likes " +
                "WHERE likes.removed_at IS NULL AND likes.entity_id = social_objects._id AND likes.kind = social_objects.kind " +
                "LIMIT 1) AS liked";

        /**
         * Uses the same liked alias as LIKED, so a projection can use either one and keep the same
         * column name.
         */
        String NOT_LIKED = "0 AS liked";
    }
}
