/*
 * Stores a favorited event as a row in the gathering's favorite-resource events URI. Each row
 * keeps the record id, the event id as a generic entity id, and the literal kind "event". No
 * nested records are produced.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.FavoriteResourceProvider;

import java.util.List;
import java.util.Map;

public class FavoritedEventMapping extends SimpleMapping {

    public FavoritedEventMapping() {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> clazz, Gathering gathering) {
        return FavoriteResourceProvider.getEventsContentUri(gathering.getId());
    }

    public static class Record extends EntityJsonRecord {

        Long event_id;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(3);
            values.put("_id", id);
            // The event id goes into the generic entity_id column, and the constant kind "event"
            // marks what that id refers to.
            values.put("entity_id", event_id);
            values.put("kind", "event");
            return values;
        }

        @Override
        public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
            // Returns null, the same as the inherited EntityJsonRecord behaviour: no nested
            // records.
            return null;
        }

    }

}
