package com.zenmebex.android.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.data.providers.TrackProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Checkable list of the gathering's tracks. The tracks in the host intent's "selected_tracks"
 * start checked.
 */
public class TrackListFragment extends SupportListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    SimpleCursorAdapter adapter;
    boolean selectionShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored list keeps its own checked rows, so the intent's selection is not applied again.
        selectionShown = savedInstanceState != null;
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_multiple_choice, null,
                new String[] { "name" }, new int[] { android.R.id.text1 }, 0);
        setListAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManagerInstance().initLoader(generateLoaderId(), null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The table holds a track once per event it belongs to, so only the first row of each
        // track is listed.
        return new CursorLoader(getActivity(),
                TrackProvider.getContentUri(getGathering().getId()),
                new String[] { "tracks._id", "tracks.name" },
                "tracks.rowid IN (SELECT MIN(rowid) FROM tracks GROUP BY _id)",
                null,
                "position ASC, name ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
        if (selectionShown) {
            return;
        }
        selectionShown = true;
        Map<Long, String> selected = (Map<Long, String>) getActivity().getIntent().getSerializableExtra("selected_tracks");
        for (int position = 0; selected != null && cursor.moveToPosition(position); position++) {
            getListView().setItemChecked(position, selected.containsKey(cursor.getLong(cursor.getColumnIndex("_id"))));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    /**
     * The checked tracks, id to name.
     */
    public HashMap<Long, String> getTrackValues() {
        HashMap<Long, String> values = new HashMap<>();
        SparseBooleanArray checked = getListView().getCheckedItemPositions();
        Cursor cursor = adapter.getCursor();
        for (int i = 0; cursor != null && i < checked.size(); i++) {
            if (checked.valueAt(i) && cursor.moveToPosition(checked.keyAt(i))) {
                values.put(cursor.getLong(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("name")));
            }
        }
        return values;
    }
}
