/*
 * Lists each of the gathering's tracks once as a checkable row, pre-checks those named in the
 * intent, and reads the checked rows back as id to name. The returned map has the shape
 * initialSelection reads, so it can be passed back as selected_tracks.
 */
package com.zenmebex.android.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zenmebex.android.data.providers.TrackProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Checkable list of the gathering's tracks. The tracks in the host intent's "selected_tracks"
 * start checked.
 */
public class TrackListFragment extends CheckableListFragment {

    /**
     * The subquery keeps only the lowest rowid per _id; e.g. three rows for track 4 with rowids
     * 10, 12 and 15 list only rowid 10.
     */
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
    Predicate<Cursor> initialSelection(Intent intent) {
        Map<Long, String> selected = (Map<Long, String>) intent.getSerializableExtra("selected_tracks");
        // Only the keys are consulted; the names in the map play no part in the initial selection.
        return selected == null ? null : cursor -> selected.containsKey(cursor.getLong(cursor.getColumnIndex("_id")));
    }

    /**
     * The checked tracks, id to name.
     */
    public HashMap<Long, String> getTrackValues() {
        HashMap<Long, String> values = new HashMap<>();
        // Each id appears once because the query lists each track once; a repeated id would keep
        // the last name put.
        forEachChecked(cursor ->
                values.put(cursor.getLong(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("name"))));
        return values;
    }
}
