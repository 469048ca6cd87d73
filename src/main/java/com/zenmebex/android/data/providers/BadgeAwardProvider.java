/*
 * Exposes a gathering's badge_awards table through collection and item URIs. Each change also
 * notifies the leaderboard attendee URI, whose rows come from a join on this table.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

public class BadgeAwardProvider extends AbstractProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.BadgeAwardProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/badge_awards", COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/badge_awards/#", ITEM);
    }

    public static Uri getContentUri(long gatheringId) { return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/badge_awards"); }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }
    @Override String getPrimaryTableName() { return "badge_awards"; }

    @Override void notifyChange(int match, Uri uri){
        super.notifyChange(match, uri);
        // The leaderboard query inner-joins badge_awards, so any award change can add, drop or
        // reorder its rows.
        getContentResolver().notifyChange(AttendeeProvider.getLeaderboardAttendeesUri(getGatheringId(uri)), null);
    }

    public static interface Columns extends BaseColumns {
        /**
         * Qualified with the table name so the id stays unambiguous when this table is joined with
         * others that have _id.
         */
        public static final String _ID = "badge_awards._id";

        public static final String ATTENDEE_ID = "attendee_id";
    }
}
