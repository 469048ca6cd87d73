/*
 * Base for list screens fed by a cursor loader. onCreate gets the adapter from createListAdapter
 * and installs it. onActivityCreated starts the loader that a subclass builds in onCreateLoader,
 * and each finished or reset load swaps the adapter's cursor. A tapped row starts the Intent that
 * getListItemClickIntent builds from the row id.
 */
package com.zenmebex.android.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zenmebex.android.ListFragment;
import com.zenmebex.android.data.ColoredCursorAdapter;

public abstract class BasicListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    ColoredCursorAdapter adapter;

    public BasicListFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before onActivityCreated starts the loader, because onLoadFinished writes
        // into this adapter.
        adapter = createListAdapter();

        setListAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getLoaderManagerInstance().initLoader(generateLoaderId(), null, this);
    }

    public abstract ColoredCursorAdapter createListAdapter();

    @Override
    public abstract Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle);

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // For a cursor adapter, id is the clicked row's _id value.
        startActivity(getListItemClickIntent(id));
    }

    /**
     * Creates an Intent that starts the activity that pushes the details of the clicked item.
     *
     * @param id object identifier
     * @return the Intent
     */
    public abstract Intent getListItemClickIntent(long id);

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the cursor the loader is about to close, so the adapter no longer reads it.
        adapter.swapCursor(null);
    }
}
