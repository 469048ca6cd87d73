/*
 * Serves the personal_events table through a single collection URI per gathering, leaving every
 * read and write to the user-entity superclass.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * Events the user adds to their own schedule; ScheduledEventProvider merges them with events.
 */
public class PersonalEventProvider extends UserEntityProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.PersonalEventProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Collection only; a single personal event is reached by a selection.
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/personal_events", COLLECTION);
    }

    public static Uri getContentUri(long gatheringId) { return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/personal_events"); }

    @Override UriMatcher getUriMatcher() { return URI_MATCHER; }
    @Override String getPrimaryTableName() { return "personal_events"; }
}
