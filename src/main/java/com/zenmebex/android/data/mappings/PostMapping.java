package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Author;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.PostProvider;

/**
 * Feed posts; only the author's profile link is kept, for the post's comment list.
 */
public class PostMapping extends SimpleMapping {

    public PostMapping() {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> clazz, Gathering gathering) {
        return PostProvider.getContentUri(gathering.getId());
    }

    public static class Record extends EntityJsonRecord {

        Author author;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(2);
            values.put("_id", id);
            values.put("author_link", author != null ? author.getLink() : null);
            return values;
        }
    }
}
