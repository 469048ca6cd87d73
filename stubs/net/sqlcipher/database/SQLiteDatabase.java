/*
 * Stand-in for SQLCipher's encrypted database (its natives run only on Android): it hands every
 * call on to the platform's android.database.sqlite.SQLiteDatabase it wraps, unencrypted. Only the
 * members the app calls.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Each method returns the wrapped platform database's result unchanged, so row ids, counts and
 * cursors follow android.database.sqlite.SQLiteDatabase. Transactions keep the platform order of
 * begin, mark successful, then end; the end commits only if the transaction was marked successful.
 */
public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase database;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /** The wrapped platform database, for the stand-in's InsertHelper. */
    public android.database.sqlite.SQLiteDatabase getPlatformDatabase() {
        return database;
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }

    public long replace(String table, String nullColumnHack, ContentValues values) {
        return database.replace(table, nullColumnHack, values);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }
}
