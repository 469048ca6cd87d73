/*
 * Maps survey collection and item URIs to the surveys table of a gathering. Its Columns add
 * subqueries that mark whether a survey has a response at general, event or meeting scope.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

public class SurveyProvider extends AbstractProvider
{
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.SurveyProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    public static Uri getContentUri(long gatheringId)
    {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/surveys");
    }

    public static Uri getContentUri(long gatheringId, long surveyId)
    {
        return ContentUris.withAppendedId(getContentUri(gatheringId), surveyId);
    }

    static
    {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/surveys", COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/surveys/#", ITEM);
    }

    @Override
    UriMatcher getUriMatcher()
    {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName()
    {
        return "surveys";
    }

    public interface Columns extends BaseColumns
    {
        public static String NAME = "name";

        /**
         * Contains a %d placeholder, so it must be passed through String.format with an event id
         * first; String.format(EVENT_ANSWERED, 31) tests sr.event_id = 31. The result is 1 when a
         * response exists and NULL otherwise.
         */
        public static String EVENT_ANSWERED = "(SELECT 1 FROM event_survey_responses sr WHERE sr.survey_id = surveys._id AND sr.event_id = %d) AS answered";
        /**
         * General scope means a response tied to neither an event nor a meeting; this one needs no
         * formatting.
         */
        public static String GENERAL_ANSWERED = "(SELECT 1 FROM event_survey_responses sr WHERE sr.survey_id = surveys._id AND sr.event_id IS NULL AND sr.meeting_id IS NULL) AS answered";
        /**
         * Like EVENT_ANSWERED but keyed on meeting_id, so it also needs String.format with a
         * meeting id.
         */
        public static String MEETING_ANSWERED = "(SELECT 1 FROM event_survey_responses sr WHERE sr.survey_id = surveys._id AND sr.meeting_id = %d) AS answered";
    }
}
