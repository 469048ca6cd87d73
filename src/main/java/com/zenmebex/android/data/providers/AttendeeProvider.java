/*
 * Serves a gathering's attendees table through several URI views: all attendees, exhibitors, the
 * badge leaderboard, and attendees who receive messages. prepareQuery adds filters and joins
 * chosen from the match code and from which Columns expressions are projected. Writes are narrowed
 * by rules on exhibitor_id. Columns holds the projection strings, including aliased subqueries,
 * that callers pass as the projection.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zenmebex.android.data.QueryExecution;

public class AttendeeProvider extends AbstractProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.AttendeeProvider";
    /**
     * Extra match codes starting after the base ITEM code; each extra view reads the same
     * attendees table.
     */
    static final int EXHIBITOR_COLLECTION = 3;
    static final int LEADERBOARD_COLLECTION = 4;
    static final int RECIPIENT_COLLECTION = 5;
    static final int RECIPIENT_ITEM = 6;

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/attendees", COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/attendees/#", ITEM);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/exhibitors/attendees", EXHIBITOR_COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/leaderboard/attendees", LEADERBOARD_COLLECTION);
        // The literal "recipients" segment never matches the numeric "#" wildcard, so this pattern
        // does not clash with the item pattern above.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/attendees/recipients", RECIPIENT_COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/attendees/recipients/#", RECIPIENT_ITEM);
    }

    public static Uri getContentUri(long gatheringId) { return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/attendees"); }
    public static Uri getContentUri(long gatheringId, long itemId) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), itemId);
    }
    public static Uri getExhibitorAttendeesUri(long gatheringId)      { return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/exhibitors/attendees"); }
    public static Uri getLeaderboardAttendeesUri(long gatheringId)      { return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/leaderboard/attendees"); }
    public static Uri getRecipientAttendeesUri(long gatheringId) { return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/attendees/recipients"); }
    public static Uri getRecipientAttendeeUri(long gatheringId, long attendeeId) {
        return ContentUris.withAppendedId(getRecipientAttendeesUri(gatheringId), attendeeId);
    }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }
    @Override String getPrimaryTableName() { return "attendees"; }
    /**
     * Extra collection views and the recipient item go through the shared collection and item
     * paths, so prepareQuery can add their filters. For a recipient item, the last segment is used
     * as attendees._id.
     */
    @Override Cursor query(QueryExecution queryExecution) {
        if (queryExecution.isUriMatch(EXHIBITOR_COLLECTION, LEADERBOARD_COLLECTION, RECIPIENT_COLLECTION)) {
            return queryCollection(queryExecution);
        }
        if (queryExecution.isUriMatch(RECIPIENT_ITEM)) {
            return queryItem(queryExecution);
        }
        return super.query(queryExecution);
    }

    @Override int bulkInsert(int match, Uri uri, ContentValues[] values) {
        // Exhibitor rows live in the same table, so exhibitor URIs insert like the plain
        // collection; leaderboard and recipient URIs still throw.
        if (match == EXHIBITOR_COLLECTION) match = COLLECTION;
        return super.bulkInsert(match, uri, values);
    }

    @Override long insert(int match, Uri uri, ContentValues values) {
        if (match == EXHIBITOR_COLLECTION) match = COLLECTION;
        return super.insert(match, uri, values);
    }

    /**
     * Projection strings; _ID is qualified with the table because the badge and term joins bring
     * in other _id columns.
     */
    public static interface Columns extends BaseColumns {
        public static final String JOB_TITLE = "job_title";
        public static final String ORGANIZATION = "organization";
        public static final String ORGANIZATION_GROUP_NAME = "organization AS group_name";
        public static final String SORT_NAME = "sort_name";
        public static final String FULL_NAME = "full_name";
        public static final String AVATAR_IMAGE_URL = "avatar_image_url";
        public static final String PHOTO_URL = "photo_url";
        public static final String CUSTOM_VALUES = "custom_values";
        /**
         * Correlated subquery that joins the names of the attendee's terms in displayable
         * categories with " | ". The inner rows are ordered by attendees_terms.rowid, so terms
         * "Speaker" then "VIP" give "Speaker | VIP".
         */
        public static final String CATEGORY_TERMS = "(SELECT GROUP_CONCAT(term_name, ' | ') FROM (SELECT terms.name AS term_name FROM attendees_terms JOIN terms ON attendees_terms.term_id = terms._id JOIN categories ON terms.category_id = categories._id WHERE categories.displayable = 1 AND attendees_terms.attendee_id = attendees._id ORDER BY attendees_terms.rowid)) AS category_terms";
        /**
         * Same as CATEGORY_TERMS but filters on listable categories and is aliased
         * listable_category_terms.
         */
        public static final String CATEGORY_LIST_TERMS = "(SELECT GROUP_CONCAT(term_name, ' | ') FROM (SELECT terms.name AS term_name FROM attendees_terms JOIN terms ON attendees_terms.term_id = terms._id JOIN categories ON terms.category_id = categories._id WHERE categories.listable = 1 AND attendees_terms.attendee_id = attendees._id ORDER BY attendees_terms.rowid)) AS listable_category_terms";
        public static final String _ID = "attendees._id";
        public static final String LOGO_IMAGE_URL = "logo_image_url";
        public static final String LAST_NAME = "last_name";
        public static final String BIOGRAPHY_TEXT = "biography_text";
        public static final String BIOGRAPHY_HTML = "biography_html";
        public static final String RECEIVES_MESSAGES = "receives_messages";
        /**
         * Yields two columns and depends on the group_terms join that prepareQuery adds only when
         * this exact string is projected.
         */
        public static final String TERM_GROUP_NAME = "group_terms.name AS group_name, group_terms.category_id AS group_category_id";
        /**
         * Space-separated image URLs of every badge awarded to the attendee, ordered by highest
         * badge id first.
         */
        public static final String BADGE_IMAGE_URLS = "(SELECT GROUP_CONCAT(badge_image_url, ' ') FROM (SELECT badges.image_url AS badge_image_url " +
                "FROM badge_awards " +
                "INNER JOIN badges ON badge_awards.badge_id = badges._id " +
                "WHERE attendees._id = badge_awards.attendee_id " +
                "ORDER BY badges._id DESC)) AS badge_image_urls";
        /**
         * The alias ba exists only when prepareQuery joins badge_awards, which happens only when
         * BADGE_IMAGE_URLS is projected. Projecting BADGE_COUNT therefore needs BADGE_IMAGE_URLS
         * in the same projection.
         */
        public static final String BADGE_COUNT = "COUNT(ba._id) AS badge_count";
    }

    @Override int delete(int match, Uri uri, String selection, String[] selectionArgs) {
        // The caller's selection is replaced, so an item delete only removes a non-exhibitor row,
        // e.g. "_id = 7 AND exhibitor_id IS NULL".
        if (match == ITEM) {
            return super.delete(match, uri, "exhibitor_id IS NULL", selectionArgs);
        }
        // Collection deletes accept no caller selection and throw UnsupportedOperationException
        // when one is given.
        if (!TextUtils.isEmpty(selection)) throw new UnsupportedOperationException();

        if (match == EXHIBITOR_COLLECTION) {
            return super.delete(COLLECTION, uri, "exhibitor_id IS NOT NULL", selectionArgs);
        }
        // Every other match code, leaderboard and recipient URIs included, is treated as the plain
        // collection and removes all non-exhibitor attendees.
        return super.delete(COLLECTION, uri, "exhibitor_id IS NULL", selectionArgs);
    }

    @Override int update(int match, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // requires a specific ID
        if (match == COLLECTION || match == EXHIBITOR_COLLECTION) {
            throw new UnsupportedOperationException();
        }
        // Only ITEM reaches a real update here; the leaderboard and recipient codes hit the base
        // default branch and throw.
        return super.update(match, uri, values, selection, selectionArgs);
    }

    @Override void prepareQuery(QueryExecution builder) {
        // The base call adds FROM attendees first, so the filters and joins below attach to that
        // table.
        super.prepareQuery(builder);

        if (builder.getUriMatch() == RECIPIENT_COLLECTION || builder.getUriMatch() == RECIPIENT_ITEM) {
            builder.appendWhere("receives_messages = 1");
        }

        if (builder.getUriMatch() == EXHIBITOR_COLLECTION) {
            builder.appendWhere("exhibitor_id IS NOT NULL");
        }

        // Joins are added only when the badge URL subquery is projected. The leaderboard uses
        // inner joins, so attendees without awards drop out, while other views keep them. Grouping
        // by attendees._id collapses the one-row-per-award join back to one row per attendee.
        if (builder.isProjecting(AttendeeProvider.Columns.BADGE_IMAGE_URLS)) {
            if (builder.getUriMatch() == LEADERBOARD_COLLECTION) {
                builder.appendJoin("badge_awards", "ba", "attendees._id = ba.attendee_id").setGroupBy("attendees._id");
                builder.appendJoin("badges", "ba.badge_id = badges._id");
            } else {
                builder.appendLeftOuterJoin("badge_awards", "ba", "attendees._id = ba.attendee_id").setGroupBy("attendees._id");
                builder.appendLeftOuterJoin("badges", "ba.badge_id = badges._id");
            }
        }

        // The left outer joins keep attendees with no terms, and grouping returns one row per
        // attendee even when they have several terms.
        if (builder.isProjecting(AttendeeProvider.Columns.TERM_GROUP_NAME)) {
            builder.
                    appendLeftOuterJoin("attendees_terms", "at", "attendees._id = at.attendee_id").
                    appendLeftOuterJoin("terms", "group_terms", "at.term_id = group_terms._id").
                    setGroupBy("attendees._id");
        }
    }

    @Override
    String getType(int match, Uri uri) {
        // Leaderboard is not mapped here and so throws in the base getType.
        if (match == EXHIBITOR_COLLECTION || match == RECIPIENT_COLLECTION) return super.getType(COLLECTION, uri);
        if (match == RECIPIENT_ITEM) return super.getType(ITEM, uri);
        return super.getType(match, uri);
    }

}
