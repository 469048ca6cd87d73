/*
 * Exposes one gathering's events_speakers join table as a single collection route. After the
 * inherited notification, notifyChange also notifies that gathering's events URI. Event cursors
 * built from speaker subqueries, and speaker lists registered under events/{id}/speakers,
 * therefore see writes made here.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class EventSpeakerProvider extends AbstractProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.EventSpeakerProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events_speakers", COLLECTION);
    }

    static public Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY
                + "/gatherings/" + gatheringId + "/events_speakers");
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
        return "events_speakers";
    }
}
