/*
 * Presents two views of the favorite_resources table, one URI per kind, and routes each into the
 * base collection handling. Reads get the kind condition in prepareQuery, and deletes and updates
 * put it ahead of the caller's selection. Inserts, bulk inserts and getType pass through as plain
 * collection calls.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zenmebex.android.data.QueryExecution;

/**
 * One favorite_resources table holds favorite events and favorite exhibitors, told apart by kind.
 * Each kind has its own collection URI, and every operation through it is limited to that kind,
 * so reloading favorite events leaves favorite exhibitors in place.
 */
public class FavoriteResourceProvider extends UserEntityProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.FavoriteResourceProvider";
    /**
     * Match codes of this provider. No COLLECTION or ITEM pattern is registered, so these two are
     * the only URIs that match.
     */
    static final int EVENTS = 3;
    static final int EXHIBITORS = 4;

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/favorite_resources/events", EVENTS);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/favorite_resources/exhibitors", EXHIBITORS);
    }

    public static Uri getEventsContentUri(long gatheringId) { return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/favorite_resources/events"); }
    public static Uri getExhibitorsContentUri(long gatheringId) { return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/favorite_resources/exhibitors"); }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }
    @Override String getPrimaryTableName() { return "favorite_resources"; }

    /**
     * Example: the events URI with "rowid = ?" gives "kind = 'event' AND rowid = ?".
     */
    String addKindCondition(int match, String selection) {
        // Any match other than EVENTS gets the exhibitor condition, so callers must pass one of
        // the two kind codes.
        String condition = match == EVENTS ? "kind = 'event'" : "kind = 'exhibitor'";
        return TextUtils.isEmpty(selection) ? condition : condition + " AND " + selection;
    }

    @Override Cursor query(QueryExecution execution) {
        // Both kind URIs are collection reads and are sent straight to queryCollection.
        if (execution.isUriMatch(EVENTS, EXHIBITORS)) return queryCollection(execution);
        return super.query(execution);
    }

    @Override void prepareQuery(QueryExecution execution) {
        super.prepareQuery(execution);
        // getUriMatch still holds EVENTS or EXHIBITORS at this point, so the kind of the query
        // follows its URI.
        execution.appendWhere(addKindCondition(execution.getUriMatch(), null));
    }

    @Override int delete(int match, Uri uri, String selection, String[] selectionArgs) {
        // The match becomes COLLECTION so the base delete treats the request as a collection
        // delete. The kind condition keeps exhibitors out of an events delete, and events out of
        // an exhibitors delete.
        if (match == EVENTS || match == EXHIBITORS) return super.delete(COLLECTION, uri, addKindCondition(match, selection), selectionArgs);
        return super.delete(match, uri, selection, selectionArgs);
    }

    @Override int update(int match, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (match == EVENTS || match == EXHIBITORS) return super.update(COLLECTION, uri, values, addKindCondition(match, selection), selectionArgs);
        return super.update(match, uri, values, selection, selectionArgs);
    }

    /**
     * Rows carry their own kind, so inserts go straight into the table.
     */
    @Override long insert(int match, Uri uri, ContentValues values) {
        // Remapped as delete is, but with no kind condition: a row inserted through the events URI
        // with kind 'exhibitor' is stored as an exhibitor.
        if (match == EVENTS || match == EXHIBITORS) match = COLLECTION;
        return super.insert(match, uri, values);
    }

    @Override int bulkInsert(int match, Uri uri, ContentValues[] values) {
        if (match == EVENTS || match == EXHIBITORS) match = COLLECTION;
        return super.bulkInsert(match, uri, values);
    }

    @Override String getType(int match, Uri uri) {
        // Both kind URIs report the collection's type.
        if (match == EVENTS || match == EXHIBITORS) match = COLLECTION;
        return super.getType(match, uri);
    }
}
