/*
 * Stand-in for SQLCipher's SQLiteException: the platform's SQLiteException under SQLCipher's name.
 * Only the constructor the app calls.
 */
package net.sqlcipher.database;

/**
 * The message goes straight to the platform exception.
 */
public class SQLiteException extends android.database.sqlite.SQLiteException {

    public SQLiteException(String message) {
        super(message);
    }
}
