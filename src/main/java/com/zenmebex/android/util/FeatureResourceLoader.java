/*
 * Base for the loader callbacks of a single-row feature screen. Subclasses supply the loader and
 * receive the cursor already on its first row, while this class handles a missing row by switching
 * to the list screen. Subclasses must also provide the interface's remaining callbacks.
 */
package com.zenmebex.android.util;

import android.content.Intent;
import android.database.Cursor;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zenmebex.android.Activity;
import com.zenmebex.android.activities.FeatureActivity;

/**
 * Loads the one row a feature screen shows. When the row is there it is handed to
 * onLoadFinishedWithRow; when it is not (e.g. removed by a sync) the feature's list screen is
 * opened in place of this one, with this one's extras, so it lists the same feature.
 */
public abstract class FeatureResourceLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    protected final FeatureActivity parent;
    final Class<? extends Activity> listActivityClass;

    public FeatureResourceLoader(FeatureActivity parent, Class<? extends Activity> listActivityClass) {
        this.parent = parent;
        this.listActivityClass = listActivityClass;
    }

    public abstract void onLoadFinishedWithRow(Loader<Cursor> loader, Cursor cursor);

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // moveToFirst also positions the cursor, so onLoadFinishedWithRow can read at once without
        // moving it.
        if (cursor != null && cursor.moveToFirst()) {
            onLoadFinishedWithRow(loader, cursor);
        } else {
            // Copying all of the current intent's extras carries over whatever identifies the
            // feature; finish then drops the empty screen from the back stack.
            parent.startActivity(new Intent(parent, listActivityClass).putExtras(parent.getIntent()));
            parent.finish();
        }
    }
}
