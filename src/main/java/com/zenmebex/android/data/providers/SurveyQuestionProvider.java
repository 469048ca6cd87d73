/*
 * Serves survey questions for a gathering, each joined with its answer at one of three scopes: a
 * given event, a given meeting, or general. query sends the two scoped URIs to queryCollection.
 * prepareQuery chooses the join condition by match code and groups by question id, so each
 * question yields one row whether or not it has an answer.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.QueryExecution;

public class SurveyQuestionProvider extends AbstractProvider
{
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.SurveyQuestionProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    public static Uri getContentUri(long gatheringId)
    {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/survey_questions");
    }

    /**
     * For example, ("event", 31) gives …/gatherings/5/events/31/survey_questions. Only "event" and
     * "meeting" produce a path that URI_MATCHER recognises.
     */
    public static Uri getSurveyAnswersUri(long gatheringId, String parentType, long parentId)
    {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/" + parentType + "s/" + parentId + "/survey_questions");
    }

    /**
     * Match codes for the event- and meeting-scoped paths; they must differ from each other and
     * from the inherited codes in the same matcher.
     */
    static final int EVENT_ANSWERS_COLLECTION = 10;
    static final int MEETING_ANSWERS_COLLECTION = 20;

    static
    {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/survey_questions", COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events/#/survey_questions", EVENT_ANSWERS_COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/meetings/#/survey_questions", MEETING_ANSWERS_COLLECTION);
    }

    @Override
    UriMatcher getUriMatcher()
    {
        return URI_MATCHER;
    }

    @Override
    Cursor query(QueryExecution execution)
    {
        // Both scoped URIs are served by queryCollection, the same method used for plain
        // collections.
        if(execution.isUriMatch(EVENT_ANSWERS_COLLECTION) || execution.isUriMatch(MEETING_ANSWERS_COLLECTION))
        {
            return queryCollection(execution);
        }
        return super.query(execution);
    }

    @Override
    void prepareQuery(QueryExecution execution)
    {
        super.prepareQuery(execution);
        if(execution.isUriMatch(EVENT_ANSWERS_COLLECTION))
        {
            // Segment 3 is the event id; the # pattern makes it digits, so parseLong gets a
            // number.
            long eventId = Long.parseLong(execution.getUri().getPathSegments().get(3));
            // A left outer join keeps questions that have no answer, with answer columns NULL. The
            // event filter sits in the ON clause rather than WHERE, so those unanswered questions
            // are not dropped, and the GROUP BY collapses multiple answers to one row per
            // question.
            execution.appendLeftOuterJoin(
                    "event_survey_answers",
                    "sa",
                    getPrimaryTableName() + "._id = " + "sa.survey_question_id " +
                            "AND " +
                            "sa.event_id = " + eventId)
                    .setGroupBy(getPrimaryTableName() + "._id");
        }
        else if(execution.isUriMatch(MEETING_ANSWERS_COLLECTION))
        {
            // Same as the event branch, but the answer join is restricted by meeting_id.
            long meetingId = Long.parseLong(execution.getUri().getPathSegments().get(3));
            execution.appendLeftOuterJoin(
                    "event_survey_answers",
                    "sa",
                    getPrimaryTableName() + "._id = " + "sa.survey_question_id " +
                            "AND " +
                            "sa.meeting_id = " + meetingId)
                    .setGroupBy(getPrimaryTableName() + "._id");
        }
        else if(execution.isUriMatch(COLLECTION))
        {
            // For a plain collection, only answers tied to neither an event nor a meeting are
            // joined.
            execution.appendLeftOuterJoin(
                    "event_survey_answers",
                    "sa",
                    getPrimaryTableName() + "._id = " + "sa.survey_question_id " +
                            "AND " +
                            "sa.meeting_id IS NULL AND sa.event_id IS NULL")
                    .setGroupBy(getPrimaryTableName() + "._id");
        }
    }

    @Override
    String getPrimaryTableName()
    {
        return "survey_questions";
    }

    public interface Columns extends BaseColumns
    {
        public static String NAME = "name";
        public static String QUESTION_TYPE = "question_type";
        public static String QUESTION_DATA = "question_data";

        /**
         * Qualified with the join alias defined in prepareQuery, so it only resolves on the three
         * URIs that add that join.
         */
        public static String ANSWER = "sa.answer";

        /**
         * Qualified with the table name and re-aliased as _id so the column stays unambiguous once
         * the answer table is joined.
         */
        public static String _ID = "survey_questions._id as _id";
    }
}
