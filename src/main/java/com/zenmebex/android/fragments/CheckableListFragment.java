/*
 * Shows the name column of a subclass's rows as a multiple-choice list, checks the rows the host
 * intent selects on the first load, and lets the subclass walk the rows the user left checked. The
 * subclass supplies the loader through the LoaderCallbacks it must implement, and it receives the
 * host intent's extras as arguments. initialSelection is applied once per fragment, and never
 * after a state restore, so reloads do not undo the user's choices.
 */
package com.zenmebex.android.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zenmebex.android.SupportListFragment;

import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Checkable list of the "name" column of the rows a subclass loads. The rows the host intent
 * selects start checked.
 */
abstract class CheckableListFragment extends SupportListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Starts without a cursor; onLoadFinished and onLoaderReset swap cursors in and out.
     */
    SimpleCursorAdapter adapter;
    /**
     * true once the initial checks are applied or were restored, so they are not applied again.
     */
    boolean selectionShown;

    /** Tells the rows the intent selects; null when it selects none. */
    abstract Predicate<Cursor> initialSelection(Intent intent);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored list keeps its own checked rows, so the intent's selection is not applied again.
        selectionShown = savedInstanceState != null;
        // Flag 0 registers no content observer; new data comes only through the loader.
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_multiple_choice, null,
                new String[] { "name" }, new int[] { android.R.id.text1 }, 0);
        setListAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set here because the list view exists only once the view is created.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManagerInstance().initLoader(generateLoaderId(), getActivity().getIntent().getExtras(), this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
        if (selectionShown) {
            return;
        }
        // Set before the loop, so a later reload never reapplies the intent's selection over the
        // user's changes.
        selectionShown = true;
        Predicate<Cursor> selected = initialSelection(getActivity().getIntent());
        // A null predicate ends the loop at once and nothing is checked; otherwise each row is set
        // explicitly, so with three rows and only row 1 matching, positions 0 and 2 become
        // unchecked and 1 checked.
        for (int position = 0; selected != null && cursor.moveToPosition(position); position++) {
            getListView().setItemChecked(position, selected.test(cursor));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    /** Moves the cursor to each checked row in turn. */
    void forEachChecked(Consumer<Cursor> action) {
        // Keys are list positions; a value can be false for a row that was checked and then
        // unchecked, hence the valueAt test.
        SparseBooleanArray checked = getListView().getCheckedItemPositions();
        Cursor cursor = adapter.getCursor();
        // With no cursor loaded nothing is visited; a position past the cursor's end is skipped by
        // moveToPosition.
        for (int i = 0; cursor != null && i < checked.size(); i++) {
            if (checked.valueAt(i) && cursor.moveToPosition(checked.keyAt(i))) {
                action.accept(cursor);
            }
        }
    }
}
