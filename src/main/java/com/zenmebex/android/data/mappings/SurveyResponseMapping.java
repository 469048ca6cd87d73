/*
 * Maps survey responses and their nested answers into two tables of the gathering.
 * getAssociatedRecords hands the answers out under SurveyAnswer.class after pointing each one at
 * its parent response. getContentUri sends that class to the answer provider and every other class
 * to the response provider. An answer copies its survey, event and meeting ids from the parent
 * when it becomes a row, so getAssociatedRecords must run before any answer's toContentValues.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.SurveyAnswerProvider;
import com.zenmebex.android.data.providers.SurveyResponseProvider;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The user's survey responses with their answers. Answers are not an associated record class to
 * clear: deleting the responses already removes the answers of every uploaded response, and keeps
 * those of responses still waiting to be uploaded.
 */
public class SurveyResponseMapping extends SimpleMapping {

    public SurveyResponseMapping() {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> clazz, Gathering gathering) {
        // Compares class identity, so only SurveyAnswer goes to the answer table; the response
        // class and any other class fall through to responses.
        if (SurveyAnswer.class == clazz) {
            return SurveyAnswerProvider.getContentUri(gathering.getId());
        }
        return SurveyResponseProvider.getContentUri(gathering.getId());
    }

    public static class Record extends EntityJsonRecord {

        Long survey_id;
        Long event_id;
        Long meeting_id;
        List<SurveyAnswer> survey_answers;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(4);
            values.put("_id", id);
            values.put("survey_id", survey_id);
            values.put("event_id", event_id);
            values.put("meeting_id", meeting_id);
            return values;
        }

        /**
         * Each answer takes the response's survey, event and meeting.
         */
        @Override
        public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
            // A response with no nested answers gives null, not an empty map.
            if (survey_answers == null) return null;
            for (SurveyAnswer answer : survey_answers) {
                // Sets the back-link that SurveyAnswer.toContentValues reads. An answer whose
                // response was never set fails there with a NullPointerException.
                answer.response = this;
            }
            // The map is immutable and holds the answers list itself as its one value.
            return Collections.<Class<? extends IJsonRecord>, List<? extends IJsonRecord>>singletonMap(SurveyAnswer.class, survey_answers);
        }
    }

    /**
     * id is the answer's own id, kept in the id column that answer updates are keyed by.
     */
    public static class SurveyAnswer extends EntityJsonRecord {

        /**
         * Kept out of the record's serialized form and set only by getAssociatedRecords.
         */
        transient Record response;
        Long survey_question_id;
        String answer;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(6);
            values.put("id", id);
            // For example, a response with survey_id 3, event_id 8 and no meeting writes 3, 8 and
            // NULL on each of its answers.
            values.put("survey_id", response.survey_id);
            values.put("event_id", response.event_id);
            values.put("meeting_id", response.meeting_id);
            values.put("survey_question_id", survey_question_id);
            values.put("answer", answer);
            return values;
        }
    }
}
