/*
 * Maps locations to rows of the gathering's location table through SimpleMapping, keeping the
 * name, URL, address, coordinates and an optional map_id.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.LocationProvider;

/**
 * Places that events and exhibitors name by location_id; those on a map have a map_id.
 */
public class LocationMapping extends SimpleMapping {

    public LocationMapping() {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> clazz, Gathering gathering) {
        return LocationProvider.getContentUri(gathering.getId());
    }

    public static class Record extends EntityJsonRecord {

        /**
         * map_id is a boxed Long, so a location on no map stores NULL.
         */
        Long map_id;
        String name;
        String url;
        String address;
        /**
         * The coordinates are boxed Doubles, so a location without them stores NULL rather than
         * 0.0, which would be a real point.
         */
        Double latitude;
        Double longitude;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(7);
            values.put("_id", id);
            values.put("map_id", map_id);
            values.put("name", name);
            values.put("url", url);
            values.put("address", address);
            values.put("latitude", latitude);
            values.put("longitude", longitude);
            return values;
        }
    }
}
