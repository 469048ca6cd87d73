/*
 * Reads the user's credit awards for each gathering. prepareQuery adds a GROUP BY after the base
 * preparation, so awards given together come back as one row.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

import com.zenmebex.android.data.QueryExecution;

/**
 * Credits awarded to the user. Awards given together, for the same event at the same time, are
 * one row, so the list's sums and "amount|label" lists add up each group of credit types.
 */
public class CreditAwardProvider extends AbstractProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.CreditAwardProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/credit_awards", COLLECTION);
    }

    public static Uri getContentUri(long gatheringId) { return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/credit_awards"); }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }
    @Override String getPrimaryTableName() { return "credit_awards"; }

    @Override void prepareQuery(QueryExecution execution) {
        super.prepareQuery(execution);
        // Rows sharing event_id and awarded_at merge into one: two awards for event 7 with equal
        // awarded_at give a single row, and awards at different times stay separate.
        execution.setGroupBy("credit_awards.event_id, credit_awards.awarded_at");
    }
}
