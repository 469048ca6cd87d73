/*
 * Stores event survey answers for each gathering and overrides only update. On the collection URI,
 * the row to update is chosen by the id carried in the values.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;

import net.sqlcipher.database.SQLiteDatabase;

public class SurveyAnswerProvider extends AbstractProvider
{
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.SurveyAnswerProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    public static Uri getContentUri(long gatheringId)
    {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/event_survey_answers");
    }

    static
    {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/event_survey_answers", COLLECTION);
    }

    @Override
    UriMatcher getUriMatcher()
    {
        return URI_MATCHER;
    }

    @Override
    int update(int match, Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        if(match == COLLECTION)
        {
            // For COLLECTION the row is chosen by "id" taken from values; selection and selectionArgs
            // are ignored.
            Long id = values.getAsLong("id");
            if(id != null)
            {
                SQLiteDatabase database = getDatabase(getGatheringId(uri));
                // The key is the id column, not _id. For example, an id of 12 updates the row
                // where id = '12', and id itself stays in values so it is rewritten with the same
                // value.
                return database.update(getPrimaryTableName(), values, "id = ?", new String[] {String.valueOf(id)});
            }
            else
            {
                // Without an id there is nothing to key the update on, so it throws instead of
                // updating every row.
                throw new UnsupportedOperationException("values must contain the record id (id) to do updates");
            }
        }
        // Non-collection matches go to the inherited update.
        return super.update(match, uri, values, selection, selectionArgs);
    }

    @Override
    String getPrimaryTableName()
    {
        return "event_survey_answers";
    }
}
