/*
 * Lists the filterable terms of one resource type as checkable rows, pre-checks those already
 * chosen, and reads the checked rows back as a map of category id to term ids. The loader decides
 * which rows exist. initialSelection and getFilterValues then read each row by the names _id and
 * category_id, so the projection must keep those columns. getFilterValues walks only the checked
 * rows through the inherited forEachChecked, and its map has the same shape that initialSelection
 * reads from the intent.
 */
package com.zenmebex.android.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zenmebex.android.data.providers.TermProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Checkable list of the filterable terms of the resource type in the host intent's
 * "resource_types". The terms in its "selected_terms" start checked.
 */
public class TermFilterFragment extends CheckableListFragment {

    /**
     * The format wraps the type in % on both sides (%% gives a literal %), so "session" also
     * matches a resource_types value that lists several types. Sorting by category position first
     * keeps each category's terms together.
     */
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
    Predicate<Cursor> initialSelection(Intent intent) {
        // When the extra is absent this returns null instead of a predicate.
        Map<Long, List<Long>> selected = (Map<Long, List<Long>>) intent.getSerializableExtra("selected_terms");
        return selected == null ? null : cursor -> {
            // A term starts checked only if its own category's list holds its id; e.g. {1:[5]}
            // checks term 5 in category 1 but not a term 5 filed under category 2.
            List<Long> termIds = selected.get(cursor.getLong(cursor.getColumnIndex("category_id")));
            return termIds != null && termIds.contains(cursor.getLong(cursor.getColumnIndex("_id")));
        };
    }

    /**
     * The checked term ids keyed by category id, e.g. {1:[5,6], 2:[9]}.
     */
    public HashMap<Long, List<Long>> getFilterValues() {
        HashMap<Long, List<Long>> values = new HashMap<>();
        // computeIfAbsent creates a category's list on its first checked term, so categories with
        // nothing checked never appear, and the map is empty when nothing is checked.
        forEachChecked(cursor -> values
                .computeIfAbsent(cursor.getLong(cursor.getColumnIndex("category_id")), id -> new ArrayList<>())
                .add(cursor.getLong(cursor.getColumnIndex("_id"))));
        return values;
    }
}
