/*
 * Serves a gathering's videos through collection and item URIs. The second getContentUri appends a
 * video id to the collection URI to build an item URI. When the caller projects TERM_GROUP_NAME,
 * prepareQuery left-joins the video's terms under the group_terms alias and groups by videos._id,
 * so each video still yields one row.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.QueryExecution;

public class VideoProvider extends AbstractProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.VideoProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/videos");
    }

    /**
     * Gathering 3 and video 12 give .../gatherings/3/videos/12, which matches ITEM.
     */
    public static Uri getContentUri(long gatheringId, long videoId) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), videoId);
    }

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/videos", COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/videos/#", ITEM);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    void prepareQuery(QueryExecution query) {
        super.prepareQuery(query);

        // Left outer joins keep videos that have no terms, with NULL group columns. Grouping by
        // videos._id folds the rows a video with several terms would produce back into one, and
        // the group values come from one of those rows.
        if (query.isProjecting(Columns.TERM_GROUP_NAME)) {
            query.appendLeftOuterJoin("videos_terms", "vt", "videos._id = vt.video_id")
                    .appendLeftOuterJoin("terms", "group_terms",
                            "group_terms._id = vt.term_id").setGroupBy("videos._id");
        }
    }

    @Override
    String getPrimaryTableName() {
        return "videos";
    }

    public interface Columns extends BaseColumns {
        /**
         * These names are unqualified, unlike TERM_GROUP_NAME, which refers to the group_terms
         * alias that only exists once prepareQuery adds the joins.
         */
        String NAME = "name";

        String DESCRIPTION = "description";

        String SUBHEAD = "subhead";

        String AVERAGE_RATING = "average_rating";

        String UNIVERSAL_ENCODED_URL = "universal_encoded_url";

        String PLAYLIST_URL = "playlist_url";

        /**
         * Holds two projection expressions in one string. Projecting it triggers the term joins in
         * prepareQuery, and group_name and group_category_id come back NULL for videos without
         * terms.
         */
        String TERM_GROUP_NAME = "group_terms.name AS group_name, group_terms.category_id AS group_category_id";
    }

}
