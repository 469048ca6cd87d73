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
import com.zenmebex.android.data.providers.TermProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checkable list of the filterable terms of the resource type in the host intent's
 * "resource_types". The terms in its "selected_terms" start checked.
 */
public class TermFilterFragment extends SupportListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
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
        getLoaderManagerInstance().initLoader(generateLoaderId(), getActivity().getIntent().getExtras(), this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The same terms FilterMenuItemManager counts, grouped by category.
        return new CursorLoader(getActivity(),
                TermProvider.getContentUri(getGathering().getId()),
                new String[] { "terms._id", "terms.name", TermProvider.Columns.CATEGORY_ID },
                "resource_types LIKE ? AND filterable = 1",
                new String[] { String.format("%%%s%%", args.getString("resource_types")) },
                "categories.position, terms.position, terms.name");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
        if (selectionShown) {
            return;
        }
        selectionShown = true;
        Map<Long, List<Long>> selected = (Map<Long, List<Long>>) getActivity().getIntent().getSerializableExtra("selected_terms");
        for (int position = 0; selected != null && cursor.moveToPosition(position); position++) {
            List<Long> termIds = selected.get(cursor.getLong(cursor.getColumnIndex("category_id")));
            getListView().setItemChecked(position, termIds != null && termIds.contains(cursor.getLong(cursor.getColumnIndex("_id"))));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    /**
     * The checked term ids keyed by category id, e.g. {1:[5,6], 2:[9]}.
     */
    public HashMap<Long, List<Long>> getFilterValues() {
        HashMap<Long, List<Long>> values = new HashMap<>();
        SparseBooleanArray checked = getListView().getCheckedItemPositions();
        Cursor cursor = adapter.getCursor();
        for (int i = 0; cursor != null && i < checked.size(); i++) {
            if (checked.valueAt(i) && cursor.moveToPosition(checked.keyAt(i))) {
                long categoryId = cursor.getLong(cursor.getColumnIndex("category_id"));
                if (!values.containsKey(categoryId)) {
                    values.put(categoryId, new ArrayList<>());
                }
                values.get(categoryId).add(cursor.getLong(cursor.getColumnIndex("_id")));
            }
        }
        return values;
    }
}
