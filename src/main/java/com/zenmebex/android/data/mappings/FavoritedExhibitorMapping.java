/*
 * Maps favorite-exhibitor records into the gathering's favorites table through the exhibitors URI
 * of FavoriteResourceProvider, one row per favorite.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.FavoriteResourceProvider;

/**
 * Favorite exhibitors, stored like FavoritedEventMapping's events under kind "exhibitor".
 */
public class FavoritedExhibitorMapping extends SimpleMapping {

    public FavoritedExhibitorMapping() {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> clazz, Gathering gathering) {
        return FavoriteResourceProvider.getExhibitorsContentUri(gathering.getId());
    }

    public static class Record extends EntityJsonRecord {

        Long exhibitor_id;
        String removed_at;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(4);
            values.put("_id", id);
            // The exhibitor's id goes into the generic entity_id column, and kind is fixed to
            // "exhibitor", so rows of other kinds can share the table.
            values.put("entity_id", exhibitor_id);
            values.put("kind", "exhibitor");
            // removed_at is copied as the server sends it, and is NULL when absent.
            values.put("removed_at", removed_at);
            return values;
        }
    }
}
