/*
 * Marks the user's row for an entity as changed or removed in a content provider, then hands the
 * sending to UserEntityUploadService. setUserRow writes on a background thread. It updates a
 * matching row first, inserts a new row only when none matched, and always ends by calling
 * scheduleUpload.
 */
package com.zenmebex.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.zenmebex.android.services.UserEntityUploadService;

import java.util.Date;

public class UploadManager {

    /**
     * Starts an upload of every accessible gathering's changed rows now. Safe from background
     * threads; the service then reschedules itself.
     */
    public static void scheduleUpload(Context context) {
        UserEntityUploadService.execute(context.getApplicationContext());
    }

    /**
     * Gives or takes back the user's row of a kind for an entity (a favorite, a like), then starts
     * the upload. Taking it back marks the row removed, so that the upload tells the server too.
     */
    public static void setUserRow(Context context, Uri rows, String kind, long entityId, boolean given) {
        // One timestamp fills both columns, so a taken-back row has equal dirty_at and removed_at.
        String now = DateFormats.getServerFormat().format(new Date());
        ContentValues values = new ContentValues(4);
        values.put("dirty_at", now);
        // A given row gets removed_at null, which clears an earlier removal of the same row.
        values.put("removed_at", given ? null : now);
        AsyncTask.execute(() -> {
            // When the update touched no row and the row is being given, the key columns are added
            // and a new row is inserted. Taking back a row that never existed writes nothing, but
            // an upload is still scheduled.
            if (context.getContentResolver().update(rows, values, "entity_id = ? AND kind = ?",
                    new String[] { String.valueOf(entityId), kind }) == 0 && given) {
                values.put("entity_id", entityId);
                values.put("kind", kind);
                context.getContentResolver().insert(rows, values);
            }
            scheduleUpload(context);
        });
    }
}
