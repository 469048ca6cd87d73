/*
 * Serves one gathering's exhibitors through collection and item routes built by getContentUri.
 * prepareQuery extends the inherited query setup. Only when the group-name columns are requested
 * does it add term joins and group rows by exhibitor. ExhibitorColumns supplies projection
 * fragments, several correlated on exhibitors._id or exhibitors.location_id, so they depend on
 * exhibitors being in the FROM clause.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.QueryExecution;

/**
 * Serves the exhibitors of one gathering. COLLECTION and ITEM keep AbstractProvider's default handling.
 */
public class ExhibitorProvider extends AbstractProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.ExhibitorProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/exhibitors", COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/exhibitors/#", ITEM);
    }

    static public Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY
                + "/gatherings/" + gatheringId + "/exhibitors");
    }

    /**
     * Builds the item URI .../gatherings/{gathering}/exhibitors/{exhibitor}, which matches the
     * ITEM route.
     */
    static public Uri getContentUri(long gatheringId, long exhibitorId) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), exhibitorId);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    void prepareQuery(QueryExecution execution) {
        // The inherited setup runs first, so the joins below are added on top of the base query.
        super.prepareQuery(execution);

        // Left outer joins keep exhibitors that have no terms; their group columns come back NULL.
        // GROUP BY exhibitors._id folds the extra rows a multi-term exhibitor would produce, so an
        // exhibitor with three terms still yields one row.
        if (execution.isProjecting(ExhibitorColumns.TERM_GROUP_NAME)) {
            execution.appendLeftOuterJoin("exhibitors_terms", "et",
                "exhibitors._id = et.exhibitor_id")
                .appendLeftOuterJoin("terms", "group_terms",
                        "et.term_id = group_terms._id")
                    .setGroupBy("exhibitors._id");
        }
    }

    @Override
    String getPrimaryTableName() {
        return "exhibitors";
    }

    /**
     * A correlated subquery in these fragments yields NULL when nothing matches.
     */
    public interface ExhibitorColumns extends BaseColumns {
        /**
         * Joins the names of terms in displayable categories with " | ", e.g. "Food | Drinks".
         * CATEGORY_LIST_TERMS below filters on listable instead.
         */
        String CATEGORY_TERMS =
            "(SELECT GROUP_CONCAT(term_name, ' | ') FROM (SELECT terms.name AS term_name FROM exhibitors_terms" +
                " JOIN terms ON exhibitors_terms.term_id = terms._id JOIN categories ON terms.category_id = categories._id" +
                " WHERE categories.displayable = 1 AND exhibitors_terms.exhibitor_id = exhibitors._id" +
                " ORDER BY exhibitors_terms.rowid)) AS category_terms";

        String CATEGORY_LIST_TERMS =
            "(SELECT GROUP_CONCAT(term_name, ' | ') FROM (SELECT terms.name AS term_name FROM exhibitors_terms" +
                " JOIN terms ON exhibitors_terms.term_id = terms._id JOIN categories ON terms.category_id = categories._id" +
                " WHERE categories.listable = 1 AND exhibitors_terms.exhibitor_id = exhibitors._id" +
                " ORDER BY exhibitors_terms.rowid)) AS listable_category_terms";

        /**
         * One constant holds two comma-separated columns, group_name and group_category_id. Both
         * come from the group_terms alias, which prepareQuery joins in only when this constant is
         * projected.
         */
        String TERM_GROUP_NAME =
            "group_terms.name AS group_name" +
                ", group_terms.category_id AS group_category_id";

        String MAPPABLE = "(SELECT 1 FROM locations WHERE locations._id = exhibitors.location_id AND"
                + " (locations.map_id > 0 OR locations.address IS NOT NULL)) AS mappable";

        String LOCATION_NAME = "(SELECT name FROM locations WHERE locations._id = exhibitors.location_id LIMIT 1)"
                + " AS location_name";

        String LOCATION_URL = "(SELECT url FROM locations WHERE locations._id = exhibitors.location_id LIMIT 1)"
                + " AS location_url";

        String FAVORITE = "(SELECT 1 FROM favorite_resources fr WHERE fr.entity_id = exhibitors._id"
                + " AND fr.kind = 'exhibitor' AND fr.removed_at IS NULL) AS favorite";

        /**
         * This column and _ID below are qualified because terms, joined as group_terms, also has
         * name and _id columns. Unqualified, they would be ambiguous once the group join is
         * active.
         */
        String NAME = "exhibitors.name";

        String SORT_NAME = "sort_name";

        String _ID = "exhibitors._id";

        /**
         * A missing sponsor level becomes 99999999, so an ascending sort puts exhibitors without a
         * level last: levels 1, NULL, 2 sort as 1, 2, 99999999.
         */
        String SPONSOR_LEVEL = "CASE WHEN sponsor_level IS NULL THEN 99999999 ELSE sponsor_level END AS sponsor_level";

        String TWITTER = "twitter";
        String DESCRIPTION = "description";
        String ICON_URL = "icon_url";
        String WEBSITE = "website";
        String EMAIL = "email";
        String TELEPHONE = "telephone";
        String FACEBOOK_USERNAME = "facebook_username";
        String HEADER_IMAGE_URL = "header_image_url";
        String HEADER_IMAGE_LINK = "header_image_link";
        String SPONSOR_LEVEL_NAME = "sponsor_level_name";
        String FEATURE_ID = "feature_id";
        String LOCATION_ID = "location_id";
        String SEARCH_INDEX = "search_index";
        String CONTACT_NAME = "contact_name";
        String CHECK_IN_TYPE = "check_in_type";
        String CHECK_IN_CODE = "check_in_code";
    }
}
