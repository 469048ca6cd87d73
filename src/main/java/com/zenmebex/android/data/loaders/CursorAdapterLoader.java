/*
 * Base for list loaders that run a content-provider query and feed the resulting cursor into a
 * CursorAdapter. A subclass must call initializeLoader before the loader is created, because
 * onCreateLoader reads the stored context and URI and the load callbacks use the adapter built
 * there. onCreateLoader asks the subclass hooks for the projection, selection clauses and sort
 * order, and each finished cursor is swapped into the adapter.
 */
package com.zenmebex.android.data.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

abstract public class CursorAdapterLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    CursorAdapter adapter;
    Context context;
    Uri contentUri;

    protected CursorAdapterLoader() {}

    protected void initializeLoader(Context context, int layoutId, Uri contentUri) {
        this.context = context;
        this.contentUri = contentUri;
        adapter = createAdapter(context, layoutId);
    }

    public CursorAdapter getAdapter() {
        return adapter;
    }

    abstract protected CursorAdapter createAdapter(Context context, int layoutId);

    // subclasses implement to build projection and perform any other preparation required to support
    // loading data
    abstract protected String[] createProjection(Bundle bundle);

    /**
     * Hook for subclasses: each entry in selections is one selection clause, joined with AND, and
     * selectionArgs fill the ? placeholders in the same order.
     */
    protected void prepareLoaderSelection(Bundle bundle, String[] projection, List<String> selections, List<String> selectionArgs) {}

    protected String createSortOrder(Bundle bundle) {
        return null;
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        List<String> selections = new ArrayList<String>();
        List<String> selectionArgs = new ArrayList<String>();

        if (bundle == null) {
            // The hooks always receive a bundle, so they can read arguments without null checks.
            bundle = new Bundle(0); // creates an empty Bundle object
        }

        String[] projection = createProjection(bundle);

        prepareLoaderSelection(bundle, projection, selections, selectionArgs);

        // Clauses are joined with AND, so ["a = ?", "b = ?"] becomes "a = ? AND b = ?". With no
        // clauses the selection is an empty string and the argument array is empty.
        return new CursorLoader(
                context,
                contentUri,
                projection,
                TextUtils.join(" AND ", selections),
                selectionArgs.toArray(new String[selectionArgs.size()]),
                createSortOrder(bundle));
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor returns the old cursor without closing it, which leaves the cursor's lifetime
        // to the loader.
        adapter.swapCursor(cursor);
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor that is being reset.
        adapter.swapCursor(null);
    }
}
