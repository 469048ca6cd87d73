/*
 * Serves the contacts table either as a collection or by a card's uuid. The UUID_ITEM pattern
 * accepts any last segment, and query turns it into a uuid condition on a collection query, so a
 * card is found the same way before and after it has a server _id. Columns.ALL is the projection
 * that includes a derived full_name.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.QueryExecution;

/**
 * Contact cards exchanged by the user, their own card included. A single card is addressed by its
 * uuid, which a card has from the moment it is made on the device, before it has a server _id.
 */
public class ContactProvider extends UserEntityProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.ContactProvider";
    /**
     * A match code of this provider alone. Among the methods here only query handles it; other
     * operations pass it to the superclass unchanged.
     */
    static final int UUID_ITEM = 3;

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/contacts", COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/contacts/*", UUID_ITEM);
    }

    public static Uri getContentUri(long gatheringId) { return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/contacts"); }
    public static Uri getContentUri(long gatheringId, String uuid) {
        return getContentUri(gatheringId).buildUpon().appendPath(uuid).build();
    }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }
    @Override String getPrimaryTableName() { return "contacts"; }

    @Override Cursor query(QueryExecution execution) {
        if (execution.isUriMatch(UUID_ITEM)) {
            // The last path segment is the uuid, which is escaped and quoted as an SQL string
            // literal before it is appended.
            execution.appendWhere("uuid = " + DatabaseUtils.sqlEscapeString(execution.getUri().getLastPathSegment()));
            return queryCollection(execution);
        }
        return super.query(execution);
    }

    /**
     * In ALL, IFNULL turns a missing name part into an empty string and TRIM strips the leftover
     * space. A first name "Example" with no last name gives "Example", and both missing gives an
     * empty string.
     */
    public interface Columns extends BaseColumns {
        /**
         * full_name is made from the stored names, e.g. "Example Card".
         */
        String[] ALL = {
            "_id", "uuid", "first_name", "last_name",
            "TRIM(IFNULL(first_name, '') || ' ' || IFNULL(last_name, '')) AS full_name",
            "organization", "job_title", "phone", "email", "note", "color", "person_id", "person_kind",
            "avatar_image_url", "user_contact"
        };
    }
}
