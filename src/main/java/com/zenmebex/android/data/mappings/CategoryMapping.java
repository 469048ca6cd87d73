/*
 * Maps term categories to rows of the gathering's category table through SimpleMapping. Each
 * category carries its name, the resource_types text, four display and filter flags, and a
 * position, all copied as they are.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.CategoryProvider;

/**
 * Term categories. resource_types names the kinds of entity a category applies to, e.g.
 * "event,exhibitor", which lists match with LIKE.
 */
public class CategoryMapping extends SimpleMapping {

    public CategoryMapping() {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> clazz, Gathering gathering) {
        return CategoryProvider.getContentUri(gathering.getId());
    }

    public static class Record extends EntityJsonRecord {

        String name;
        String resource_types;
        /**
         * The flags are boxed Booleans, so a flag absent from the JSON is stored as NULL, not
         * false, and queries must treat NULL on its own.
         */
        Boolean groupable;
        Boolean displayable;
        Boolean listable;
        Boolean filterable;
        /**
         * The position is an Integer, so a category without one stores NULL.
         */
        Integer position;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(8);
            values.put("_id", id);
            values.put("name", name);
            values.put("resource_types", resource_types);
            values.put("groupable", groupable);
            values.put("displayable", displayable);
            values.put("listable", listable);
            values.put("filterable", filterable);
            values.put("position", position);
            return values;
        }
    }
}
