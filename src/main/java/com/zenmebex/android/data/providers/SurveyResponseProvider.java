/*
 * Serves the event survey responses of a gathering through gathering-scoped URIs, and adds two
 * rules on top of AbstractProvider. Single and bulk inserts both pass through
 * excludeExistingResources first. That method reads the responses already stored under the same
 * URI and drops incoming rows whose survey matches a stored row's survey together with its event
 * or its meeting. Deletes first query the responses they will remove and, for each one, delete its
 * answers through SurveyAnswerProvider; only then are the responses themselves deleted.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class SurveyResponseProvider extends AbstractProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.SurveyResponseProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Builds the collection URI for one gathering. For example, gathering 3 gives
     * .../gatherings/3/event_survey_responses, which matches COLLECTION.
     */
    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/event_survey_responses");
    }

    static {
        // COLLECTION is a gathering's whole response collection and ITEM one response by id. The
        // first # is the gathering id.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/event_survey_responses", COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/event_survey_responses/#", ITEM);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    /**
     * We need to filter out ContentValues that have a duplicate survey_id and
     * event_id or meeting_id
     */
    @Override
    long insert(int uriMatch, Uri uri, ContentValues values) {
        // The single row is wrapped in a one-element array so it goes through the same duplicate
        // check as bulk inserts; an empty result means it matched a stored response.
        ContentValues[] cleanedValues = excludeExistingResources(uri, new ContentValues[] {
            values
        });

        if (cleanedValues.length > 0) {
            return super.insert(uriMatch, uri, cleanedValues[0]);
        } else {
            // A dropped row returns 0 without calling super.insert, so nothing is written for it.
            return 0;
        }
    }

    @Override
    int bulkInsert(int uriMatch, Uri uri, ContentValues[] values) {
        // values is replaced by the filtered array, so super.bulkInsert only sees rows not already
        // stored and its count leaves out the dropped ones; if every row is dropped the result is
        // 0 and super is not called.
        values = excludeExistingResources(uri, values);

        if (values.length > 0) {
            return super.bulkInsert(uriMatch, uri, values);
        } else {
            return 0;
        }
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        where = addDirtyAtCondition(where);
        // Before the responses themselves go, the answers of each response being deleted (the
        // ones the uri and where name, without dirty_at) are deleted.
        final Cursor cursor = getContentResolver().query(uri, new String[] {
            "survey_id",
            "event_id",
            "meeting_id"
        },
                where, selectionArgs, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String surveyId = cursor.getString(0);
                String eventId = cursor.getString(1);
                String meetingId = cursor.getString(2);

                // The answers URI is rebuilt for each row from the gathering id of the incoming
                // URI, so answers are only deleted within that same gathering.
                Uri answersUri = SurveyAnswerProvider.getContentUri(getGatheringId(uri));

                // A response is keyed by its event first, otherwise its meeting, otherwise
                // neither. The answer delete uses the same key, and in the last case only answers
                // whose event and meeting ids are both NULL match.
                if (eventId != null) {
                    getContentResolver().delete(answersUri,
                            "survey_id = ? AND event_id = ?",
                            new String[] {
                                surveyId, eventId
                            });
                } else if (meetingId != null) {
                    getContentResolver().delete(answersUri,
                            "survey_id = ? AND meeting_id = ?",
                            new String[] {
                                surveyId, meetingId
                            });
                } else {
                    getContentResolver().delete(answersUri,
                            "survey_id = ? AND event_id IS NULL AND meeting_id IS NULL",
                            new String[] {
                                surveyId
                            });
                }
            }

            cursor.close();
        }

        // Responses are removed only after their answers, using the where that addDirtyAtCondition
        // returned.
        return super.delete(uri, where, selectionArgs);
    }

    /**
     * Returns the rows of values not already stored under this URI, in their input order. Stored
     * rows are read with no selection. Each one with survey_id > 0 becomes a triple (survey,
     * event, meeting), where event and meeting default to 0 and only the event is kept when both
     * are positive. Incoming keys that are missing or null become -1. Example: a stored row with
     * survey 5 and event 9 gives (5, 9, 0). An incoming row with survey 5 and event 9 is dropped,
     * while survey 5 and event 10 with no meeting_id compares as (5, 10, -1) and is kept.
     */
    private ContentValues[] excludeExistingResources(Uri uri, ContentValues[] values) {
        ArrayList<ContentValues> currentResources = new ArrayList<ContentValues>();
        Cursor cursor = getContentResolver().query(uri, new String[] {
            "survey_id", "event_id", "meeting_id"
        }, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (cursor.getLong(0) > 0) {
                    ContentValues storedResource = new ContentValues(2);
                    storedResource.put("event_id", 0);
                    storedResource.put("meeting_id", 0);
                    storedResource.put("survey_id", cursor.getLong(0));
                    if (cursor.getLong(1) > 0) {
                        storedResource.put("event_id", cursor.getLong(1));
                    } else if (cursor.getLong(2) > 0) {
                        storedResource.put("meeting_id", cursor.getLong(2));
                    }
                    currentResources.add(storedResource);
                }
            }
            cursor.close();
        }

        // clean starts as a shallow copy of the array; duplicates are set to null in clean and
        // removed in the pass below, and values itself keeps every entry.
        ContentValues[] clean = values.clone();
        for (int i = 0; i < values.length; i++) {

            long compareSurveyId;
            long compareMeetingId;
            long compareEventId;

            for (ContentValues cr : currentResources) {

                long crSurveyId = cr.getAsLong("survey_id");
                long crMeetingId = cr.getAsLong("meeting_id");
                long crEventId = cr.getAsLong("event_id");
                compareSurveyId = values[i].containsKey("survey_id") && values[i].get("survey_id") != null ? values[i]
                        .getAsLong("survey_id") : -1;
                compareMeetingId = values[i].containsKey("meeting_id") && values[i].get("meeting_id") != null ? values[i]
                        .getAsLong("meeting_id") : -1;
                compareEventId = values[i].containsKey("event_id") && values[i].get("event_id") != null ? values[i]
                        .getAsLong("event_id") : -1;

                // Either match, survey plus event or survey plus meeting, marks the row. Once
                // nulled it stays dropped, even if later stored rows don't match.
                if (crSurveyId == compareSurveyId && crEventId == compareEventId) {
                    clean[i] = null;
                }
                if (crSurveyId == compareSurveyId && crMeetingId == compareMeetingId) {
                    clean[i] = null;
                }
            }
        }

        List<ContentValues> nonDuplicates = new ArrayList<ContentValues>();
        for (ContentValues cv : clean) {
            if (cv != null) {
                nonDuplicates.add(cv);
            }
        }

        return nonDuplicates.toArray(new ContentValues[nonDuplicates.size()]);
    }

    @Override
    String getPrimaryTableName() {
        return "event_survey_responses";
    }
}
