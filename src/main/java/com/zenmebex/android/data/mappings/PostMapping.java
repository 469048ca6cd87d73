/*
 * Maps feed posts to rows of the gathering's post table through SimpleMapping. The nested author
 * and image objects are flattened into plain columns.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Author;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.Image;
import com.zenmebex.android.data.providers.PostProvider;

/**
 * Feed posts: the author's name and profile link (the post's comment list opens it), the text and
 * an optional image.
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
        String text;
        Image image;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(5);
            values.put("_id", id);
            // A post without an author stores NULL in both author columns, rather than failing on
            // the nested object.
            values.put("author_name", author != null ? author.getName() : null);
            values.put("author_link", author != null ? author.getLink() : null);
            values.put("text", text);
            // A post without an image stores NULL in image_url.
            values.put("image_url", image != null ? image.getUrl() : null);
            return values;
        }
    }
}
