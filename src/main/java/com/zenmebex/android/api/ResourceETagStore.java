/*
 * Keeps one ETag per request key in the gathering's resource_etags table. Each call opens the
 * database through GatheringDatabaseOpenHelper for this gathering id. get returns null when no row
 * matches the key. put deletes any existing row for the key before inserting, so keys written
 * through this class map to at most one ETag.
 */
package com.zenmebex.android.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenmebex.android.data.GatheringDatabaseOpenHelper;

import net.sqlcipher.database.SQLiteDatabase;

public class ResourceETagStore {
  final Context context;
  final long gatheringId;

  public ResourceETagStore(Context context, long gatheringId) {
    this.context = context;
    this.gatheringId = gatheringId;
  }

  public void remove(String requestKey) {
    getDatabase().delete("resource_etags", "resource_id = ?", new String[] { requestKey });
  }

  public String get(String requestKey) {
    Cursor cursor = getDatabase()
      .rawQuery("SELECT etag FROM resource_etags WHERE resource_id = ?",
        new String[] { requestKey });
    String etag;
    // Only the first match is read; with no row the result is null.
    if (cursor.moveToFirst()) {
      etag = cursor.getString(0);
    } else {
      etag = null;
    }
    cursor.close();
    return etag;

  }

  public void put(String requestKey, String etag) {
    // Delete-then-insert replaces the stored ETag instead of adding a second row for the key.
    remove(requestKey);
    ContentValues values = new ContentValues(2);
    values.put("resource_id", requestKey);
    values.put("etag", etag);
    getDatabase().insert("resource_etags", null, values);
  }

  SQLiteDatabase getDatabase() {
    return GatheringDatabaseOpenHelper.getDatabase(context, gatheringId);
  }
}
