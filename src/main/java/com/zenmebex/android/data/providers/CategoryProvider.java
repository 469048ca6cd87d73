/*
 * Exposes a gathering's categories table through collection and item URIs. Each change also
 * notifies the URI returned by TermProvider.getContentUri for the same gathering.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

public class CategoryProvider extends AbstractProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.CategoryProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/categories", COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/categories/#", ITEM);
    }

    public static Uri getContentUri(long gatheringId) { return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/categories"); }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }
    @Override String getPrimaryTableName() { return "categories"; }

    @Override void notifyChange(int match, Uri uri){
        super.notifyChange(match, uri);
        // Listeners on the term URI for this gathering are notified too, since terms reference
        // categories through category_id in the attendee queries.
        getContentResolver().notifyChange(TermProvider.getContentUri(getGatheringId(uri)), null);
    }


    /**
     * NAME is an unqualified column name for projections and selections on this table.
     */
    public static interface Columns extends BaseColumns {
        public static final String NAME = "name";
    }
}
