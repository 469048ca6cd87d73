/*
 * Stand-in for SQLCipher's DatabaseUtils: its InsertHelper hands on to the platform's
 * android.database.DatabaseUtils.InsertHelper over the wrapped database. Only the members the app
 * calls.
 */
package net.sqlcipher;

import android.content.ContentValues;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Each InsertHelper builds one platform helper for the given table when it is constructed, and
 * passes every call and its result through to it.
 */
public class DatabaseUtils {

    @SuppressWarnings("deprecation")
    public static class InsertHelper {

        private final android.database.DatabaseUtils.InsertHelper helper;

        public InsertHelper(SQLiteDatabase database, String table) {
            helper = new android.database.DatabaseUtils.InsertHelper(database.getPlatformDatabase(), table);
        }

        public long insert(ContentValues values) {
            return helper.insert(values);
        }

        public long replace(ContentValues values) {
            return helper.replace(values);
        }

        public void close() {
            helper.close();
        }
    }
}
