/*
 * Maps maps to rows of the gathering's map table through SimpleMapping. Image fields and tile
 * fields are kept side by side, and kind tells which set applies.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.MapProvider;

/**
 * Maps: kind "image" shows image_url, kind "tile" a tiled map around latitude and longitude.
 */
public class MapMapping extends SimpleMapping {

    public MapMapping() {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> clazz, Gathering gathering) {
        return MapProvider.getContentUri(gathering.getId());
    }

    public static class Record extends EntityJsonRecord {

        String name;
        String kind;
        String image_url;
        String thumbnail_image_url;
        String background_color;
        /**
         * margin and zoom are boxed Integers, so values the JSON leaves out are stored as NULL,
         * not 0.
         */
        Integer margin;
        Integer zoom;
        /**
         * The centre coordinates are boxed Doubles, so a missing one stays NULL rather than
         * becoming 0.0.
         */
        Double latitude;
        Double longitude;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(10);
            // The inherited id becomes _id, and every other field is put under its own name.
            values.put("_id", id);
            values.put("name", name);
            values.put("kind", kind);
            values.put("image_url", image_url);
            values.put("thumbnail_image_url", thumbnail_image_url);
            values.put("background_color", background_color);
            values.put("margin", margin);
            values.put("zoom", zoom);
            values.put("latitude", latitude);
            values.put("longitude", longitude);
            return values;
        }
    }
}
