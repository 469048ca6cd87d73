/*
 * Maps the records of news stories the user has seen to rows of the gathering's news-story view
 * table through SimpleMapping.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.NewsStoryViewsProvider;

/**
 * The news stories the user has seen, keyed by the story id.
 */
public class NewsStoryViewMapping extends SimpleMapping {

    public NewsStoryViewMapping() {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> clazz, Gathering gathering) {
        return NewsStoryViewsProvider.getContentUri(gathering.getId());
    }

    public static class Record extends EntityJsonRecord {

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(1);
            // The only column is the story's id, written as news_story_id rather than _id, so each
            // row just marks one story as seen.
            values.put("news_story_id", id);
            return values;
        }
    }
}
