/*
 * Maps links to rows of the gathering's link table through SimpleMapping. feature_id ties each
 * link to its feature, so one table holds the links of all link features.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.LinkProvider;

/**
 * The links of every link feature, each naming its feature_id.
 */
public class LinkMapping extends SimpleMapping {

    public LinkMapping() {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> clazz, Gathering gathering) {
        return LinkProvider.getContentUri(gathering.getId());
    }

    public static class Record extends EntityJsonRecord {

        Long feature_id;
        String name;
        String description;
        String url;
        String image_url;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            // The inherited id becomes _id, and every other field is put under its own name, with
            // no checks on the URLs.
            ContentValues values = new ContentValues(6);
            values.put("_id", id);
            values.put("feature_id", feature_id);
            values.put("name", name);
            values.put("description", description);
            values.put("url", url);
            values.put("image_url", image_url);
            return values;
        }
    }
}
