/*
 * Serves a gathering's terms and, when needed, their categories. prepareQuery builds the FROM
 * clause itself instead of calling super. It joins categories only when a category column is
 * projected or the selection mentions resource_types. Because other providers' queries read terms,
 * every change notification is repeated on the attendee, member, event, exhibitor and task
 * collection URIs of the same gathering.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.QueryExecution;

public class TermProvider extends AbstractProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.TermProvider";

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/terms");
    }

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/terms", COLLECTION);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    void prepareQuery(QueryExecution query) {
        // Unlike TaskProvider and VideoProvider, this does not call super.prepareQuery; the source
        // table is set here directly.
        query.appendFrom(getPrimaryTableName());

        // This is an inner join, so terms whose category_id has no categories row drop out of such
        // queries. A selection mentioning resource_types triggers it because that column is
        // reached through the categories table.
        if (query.isProjecting(Columns.CATEGORY_NAME, Columns.CATEGORY_ID, Columns.CATEGORY_POSITION) || query.isSelecting("resource_types")) {
            query.appendJoin("categories", "terms.category_id = categories._id");
        }
    }

    @Override
    void notifyChange(int uriMatch, Uri uri) {
        // Term changes also notify the attendee, member, event, exhibitor and task URIs of the
        // same gathering, so their observers reload.
        super.notifyChange(uriMatch, uri);

        long gatheringId = getGatheringId(uri);

        getContentResolver().notifyChange(AttendeeProvider.getContentUri(gatheringId), null);
        getContentResolver().notifyChange(MemberProvider.getContentUri(gatheringId), null);
        getContentResolver().notifyChange(EventProvider.getContentUri(gatheringId), null);
        getContentResolver().notifyChange(ExhibitorProvider.getContentUri(gatheringId), null);
        getContentResolver().notifyChange(TaskProvider.getContentUri(gatheringId), null);
    }

    @Override
    String getPrimaryTableName() {
        return "terms";
    }

    public interface Columns extends BaseColumns {

        String NAME = "terms.name";

        String _ID = "terms._id";

        String CATEGORY_RESOURCE_TYPES = "resource_types";

        /**
         * The category columns are aliased so they don't clash with terms._id and terms.name in
         * the cursor, and callers read them by the alias names.
         */
        String CATEGORY_ID = "categories._id AS category_id";

        String CATEGORY_NAME = "categories.name AS category_name";

        String CATEGORY_POSITION = "categories.position AS category_position";

    }
}
