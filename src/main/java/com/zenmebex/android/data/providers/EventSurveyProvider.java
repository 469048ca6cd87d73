/*
 * Exposes one gathering's events_surveys join table through a collection route and a single-row
 * route. notifyChange adds a notification on that gathering's events URI after the default one.
 * Cursors from EventProvider's survey route are registered under events/{id}/surveys, a descendant
 * of that URI, so they are notified when links change here.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * Provider for the event-survey join table. Unlike the speaker table, it also routes single rows
 * as ITEM.
 */
public final class EventSurveyProvider extends AbstractProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.EventSurveyProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events_surveys", COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events_surveys/#", ITEM);
    }

    static public Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY
                + "/gatherings/" + gatheringId + "/events_surveys");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    void notifyChange(int uriMatch, Uri uri) {
        super.notifyChange(uriMatch, uri);
        getContentResolver().notifyChange(EventProvider.getContentUri(getGatheringId(uri)), null);
    }

    @Override
    String getPrimaryTableName() {
        return "events_surveys";
    }
}
