/*
 * Exposes one gathering's exhibitor_videos table as a collection route. notifyChange only defers
 * to AbstractProvider. Unlike ExhibitorTermProvider, it sends nothing to ExhibitorProvider's URI,
 * so exhibitor cursors are not told about video changes.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class ExhibitorVideoProvider extends AbstractProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.ExhibitorVideoProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/exhibitor_videos", COLLECTION);
    }

    static public Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY
                + "/gatherings/" + gatheringId + "/exhibitor_videos");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    void notifyChange(int uriMatch, Uri uri) {
        super.notifyChange(uriMatch, uri);
    }

    @Override
    String getPrimaryTableName() {
        return "exhibitor_videos";
    }
}
