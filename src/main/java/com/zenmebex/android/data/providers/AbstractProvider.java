/*
 * Serves rows from one SQLite table per subclass. Each row lives in a per-gathering database
 * picked from the "gatherings/{id}" prefix of the content URI. Every public ContentProvider entry
 * point first matches the URI with the subclass's UriMatcher. It then passes the integer match to
 * a package-private overload, which subclasses override to add match codes or rewrite selections.
 * Queries build a QueryExecution: prepareQuery adds the table, item queries add an id condition,
 * and the cursor is registered on the requested URI. Successful writes go through notifyChange,
 * which subclasses extend to notify related URIs.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zenmebex.android.data.GatheringDatabaseOpenHelper;
import com.zenmebex.android.data.QueryExecution;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public abstract class AbstractProvider extends ContentProvider {
    /**
     * Base match codes; subclasses number their own codes from 3 upward so they never collide with
     * these two.
     */
    public static final int COLLECTION = 1;
    public static final int ITEM = 2;

    /**
     * Table used for FROM, for every write and for the MIME subtype returned by getType.
     */
    abstract String getPrimaryTableName();
    abstract UriMatcher getUriMatcher();

    @Override public boolean onCreate() { return true; }
    long getGatheringId(Uri uri) {
        if (!uri.getPathSegments().get(0).equals("gatherings")) return 0;
        return Long.parseLong(uri.getPathSegments().get(1));
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = getUriMatcher().match(uri);
        // An unmatched URI yields UriMatcher.NO_MATCH, which falls to the default branch of
        // query(QueryExecution) and throws IllegalArgumentException.
        return query(new QueryExecution(uri, match, projection, selection, selectionArgs, sortOrder));
    }

    /**
     * Subclasses override this to route their extra match codes into queryCollection or queryItem
     * before falling back here.
     */
    Cursor query(QueryExecution queryExecution) {
        switch (queryExecution.getUriMatch()) {
        case COLLECTION:
            return queryCollection(queryExecution);
        case ITEM:
            return queryItem(queryExecution);
        default:
            throw new IllegalArgumentException("Unsupported URI: " + queryExecution.getUri());
        }
    }

    Cursor queryCollection(QueryExecution queryExecution) {
        // prepareQuery must run before the query so the FROM table, joins and filters that
        // subclasses add are already in place.
        prepareQuery(queryExecution);
        Cursor cursor = queryExecution.query(getDatabase(getGatheringId(queryExecution.getUri())));

        // Registering the cursor on the requested URI lets notifyChange calls on that URI refresh
        // loaders holding this cursor.
        cursor.setNotificationUri(getContentResolver(), queryExecution.getUri());
        return cursor;
    }

    Cursor queryItem(QueryExecution queryExecution) {
        prepareQuery(queryExecution);
        // The id is table-qualified so it stays unambiguous when subclasses join other tables that
        // also have _id. For example, .../attendees/7 adds "attendees._id = 7".
        queryExecution.appendWhere(getPrimaryTableName() + "._id" + " = " + queryExecution.getUri().getLastPathSegment());
        Cursor cursor = queryExecution.query(getDatabase(getGatheringId(queryExecution.getUri())));
        cursor.setNotificationUri(getContentResolver(), queryExecution.getUri());
        return cursor;
    }

    void prepareQuery(QueryExecution queryExecution) {
        queryExecution.appendFrom(getPrimaryTableName());
    }

    @Override public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = getUriMatcher().match(uri);
        final int count = delete(match, uri, selection, selectionArgs);

        // Observers are only notified when at least one row was actually removed.
        if (count > 0) notifyChange(match, uri);
        return count;
    }

    int delete(int match, Uri uri, String selection, String[] selectionArgs) {
        switch (match) {
        case COLLECTION:
            return getDatabase(getGatheringId(uri)).delete(getPrimaryTableName(), selection, selectionArgs);
        case ITEM:
            String itemId = uri.getLastPathSegment();
            // The URI id is inlined and the caller's selection is ANDed after it. For example,
            // .../badges/5 with "x = ?" becomes "_id = 5 AND x = ?", so selectionArgs still bind
            // only to the caller's placeholders.
            String idSelection = getItemIdColumn() + " = " + itemId;
            if (!TextUtils.isEmpty(selection))  idSelection += " AND " + selection;
            return getDatabase(getGatheringId(uri)).delete(getPrimaryTableName(), idSelection, selectionArgs);
        default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = getUriMatcher().match(uri);
        final int count = update(match, uri, values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(match, uri);
        }
        return count;
    }

    int update(int match, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (match) {
        case COLLECTION:
            return getDatabase(getGatheringId(uri)).update(getPrimaryTableName(), values, selection, selectionArgs);
        case ITEM:
            String itemId = uri.getLastPathSegment();
            // Builds the same id-plus-selection condition as delete, so an item update touches at
            // most the row whose id is in the URI.
            String idSelection = getItemIdColumn() + " = " + itemId;
            if (!TextUtils.isEmpty(selection))  idSelection += " AND " + selection;
            return getDatabase(getGatheringId(uri)).update(getPrimaryTableName(), values, idSelection, selectionArgs);
        default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
        int match = getUriMatcher().match(uri);
        long id = insert(match, uri, values);
        // The database insert reports failure as -1, so any id that is not positive is treated as
        // a failed insert and raised as a SQLiteException.
        if (id > 0)    return notifyInserted(match, uri, id);
        else           throw new SQLiteException("Problem inserting: " + uri);
    }

    Uri notifyInserted(int match, Uri uri, long id) {
        // For example, inserting into .../badges with new row id 9 returns and notifies
        // .../badges/9.
        Uri insertUri = ContentUris.withAppendedId(uri, id);
        notifyChange(match, insertUri);
        return insertUri;
    }

    /**
     * By default only collection URIs accept inserts; item URIs throw.
     */
    long insert(int match, Uri uri, ContentValues values) {
        switch (match) {
        case COLLECTION:
            return getDatabase(getGatheringId(uri)).insert(getPrimaryTableName(), null, values);
        default:            throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
        }
    }

    /**
     * Same routing as insert, but uses the database's replace, which substitutes any row that
     * conflicts on a unique constraint.
     */
    long replace(int match, Uri uri, ContentValues values) {
        switch (match) {
        case COLLECTION:
            return getDatabase(getGatheringId(uri)).replace(getPrimaryTableName(), null, values);
        default:            throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
        }
    }

    /**
     * For example, "a = 1" becomes "a = 1 AND dirty_at IS NULL", and a null or empty selection
     * becomes just "dirty_at IS NULL".
     */
    protected String addDirtyAtCondition(String selection) {
        return !TextUtils.isEmpty(selection) ?
                selection + " AND dirty_at IS NULL" :
                "dirty_at IS NULL";
    }

    /**
     * Notifies only the given URI; subclasses call this and then notify other providers whose
     * queries read the same data.
     */
    void notifyChange(int match, Uri uri) {
        getContentResolver().notifyChange(uri, null);
    }

    @Override public int bulkInsert(Uri uri, ContentValues[] values) {
        int match = getUriMatcher().match(uri);
        final int count = bulkInsert(match, uri, values);

        // Unlike delete and update, this notifies even when the array is empty.
        notifyChange(match, uri);
        return count;
    }

    int bulkInsert(int match, Uri uri, ContentValues[] values) {
        switch (match) {
        case COLLECTION:
            SQLiteDatabase database = getDatabase(getGatheringId(uri));
            // The helper compiles one insert statement for the table and reuses it for every row
            // inside a single transaction.
            DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(database, getPrimaryTableName());

            database.beginTransaction();
            try {
                for (ContentValues vv : values) helper.insert(vv);
                // The reported count is the array length, taken after the loop finishes.
                int count = values.length;
                // Reached only if no insert threw; on an exception endTransaction rolls back every
                // row of the batch.
                database.setTransactionSuccessful();
                return count;
            } finally {
                // The finally block ends the transaction and closes the helper on both the success
                // and the exception path.
                database.endTransaction();
                helper.close();
            }
        default:            throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
        }
    }

    @Override public String getType(Uri uri) {
        return getType(getUriMatcher().match(uri), uri);
    }

    /**
     * Subclasses map their extra match codes onto COLLECTION or ITEM here to reuse these MIME
     * strings.
     */
    String getType(int match, Uri uri) {
        switch (match) {
        // Example: for the badges table this gives
        // vnd.android.cursor.dir/vnd.zenmebex.badges.
        case COLLECTION:    return "vnd.android.cursor.dir/vnd.zenmebex." + getPrimaryTableName();
        case ITEM:          return "vnd.android.cursor.item/vnd.zenmebex." + getPrimaryTableName();
        default:            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    /**
     * Each gathering id selects its own database through the open helper, so every operation is
     * scoped to the gathering in its URI.
     */
    SQLiteDatabase getDatabase(long gatheringId) {
        return GatheringDatabaseOpenHelper.getDatabase(getContext(), gatheringId);
    }

    protected ContentResolver getContentResolver() { return getContext().getContentResolver(); }

    /**
     * Item writes use the unqualified _id column, unlike queryItem, which qualifies it with the
     * table name; subclasses can override this.
     */
    String getItemIdColumn() {
        return BaseColumns._ID;
    }
}
