/*
 * Maps the user's message records to rows of the gathering's message-view table through
 * SimpleMapping. Each row holds only the message id and removed_at.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.MessageViewProvider;

/**
 * The user's messages; the row keeps which were seen or removed, keyed by the message id.
 */
public class MessageViewMapping extends SimpleMapping {

    public MessageViewMapping() {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> clazz, Gathering gathering) {
        return MessageViewProvider.getContentUri(gathering.getId());
    }

    public static class Record extends EntityJsonRecord {

        String removed_at;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(2);
            // The inherited id is written as message_id, not _id, so the row is keyed by the
            // message it refers to.
            values.put("message_id", id);
            values.put("removed_at", removed_at);
            return values;
        }
    }
}
