/*
 * Maps info items to rows of the gathering's info table through SimpleMapping. The feature_id
 * column ties each item to its feature, so one table holds the items of all info features.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.InfoProvider;

/**
 * The items of every info feature, each naming its feature_id and holding its HTML content.
 */
public class InfoMapping extends SimpleMapping {

    public InfoMapping() {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> clazz, Gathering gathering) {
        return InfoProvider.getContentUri(gathering.getId());
    }

    public static class Record extends EntityJsonRecord {

        Long feature_id;
        String name;
        String icon_image_url;
        String content;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(5);
            values.put("_id", id);
            values.put("feature_id", feature_id);
            values.put("name", name);
            values.put("icon_image_url", icon_image_url);
            // The HTML content is stored as received, with no conversion or cleaning here.
            values.put("content", content);
            return values;
        }
    }
}
