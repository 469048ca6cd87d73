/*
 * Exposes a gathering's tracks table through collection and item URIs, adding nothing to
 * AbstractProvider beyond the matcher and the table name.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

public class TrackProvider extends AbstractProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.TrackProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/tracks");
    }

    static {
        // COLLECTION is the collection and ITEM a single track by id.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/tracks", COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/tracks/#", ITEM);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "tracks";
    }

    public interface Columns extends BaseColumns {
        /**
         * Columns are qualified with the tracks table name so they stay unambiguous if a query
         * joins another table with the same column names. TRACK_ID is a separate column from the
         * row id _ID.
         */
        String NAME = "tracks.name";

        String COLOR = "tracks.color";

        String POSITION = "tracks.position";

        String TRACK_ID = "tracks.track_id";

        String _ID = "tracks._id";
    }
}
