/*
 * Lets subclasses fill plain lists in prepareQuery and turns them into the projection, selection
 * and sort order that the hook methods return. createProjection clears and refills the shared
 * lists, and prepareLoaderSelection and createSortOrder only read what that call left. Each query
 * therefore relies on createProjection running first.
 */
package com.zenmebex.android.data.loaders;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds a SimpleCursorAdapter whose query subclasses describe in prepareQuery: the projection,
 * the selection clauses (joined with AND) with their arguments in order, and the sort terms
 * (joined with commas).
 */
public abstract class SimpleCursorAdapterLoader extends CursorAdapterLoader {
    private final List<String> conditions = new ArrayList<>();
    private final List<String> conditionArgs = new ArrayList<>();
    private final List<String> sorts = new ArrayList<>();

    public SimpleCursorAdapterLoader(Context context, int layoutId, Uri contentUri) {
        // The adapter is then cast to SimpleCursorAdapter, as createAdapter's return type
        // requires. createViewBinder runs inside this constructor, before a subclass's own fields
        // are initialized, so a binder must not rely on them.
        initializeLoader(context, layoutId, contentUri);
        ((SimpleCursorAdapter) adapter).setViewBinder(createViewBinder());
    }

    @Override
    protected abstract SimpleCursorAdapter createAdapter(Context context, int layoutId);

    /** Null binds every column as plain text. */
    protected SimpleCursorAdapter.ViewBinder createViewBinder() {
        return null;
    }

    protected void prepareQuery(Bundle bundle, List<String> projection, List<String> conditions,
                                List<String> conditionArgs, List<String> sorts) {}

    @Override
    protected String[] createProjection(Bundle bundle) {
        List<String> projection = new ArrayList<>();
        conditions.clear();
        conditionArgs.clear();
        sorts.clear();
        prepareQuery(bundle, projection, conditions, conditionArgs, sorts);
        // An empty projection becomes null, which a content query treats as all columns.
        return projection.isEmpty() ? null : projection.toArray(new String[0]);
    }

    @Override
    protected void prepareLoaderSelection(Bundle bundle, String[] projection, List<String> selections, List<String> selectionArgs) {
        selections.addAll(conditions);
        selectionArgs.addAll(conditionArgs);
    }

    @Override
    protected String createSortOrder(Bundle bundle) {
        // Example: sorts "a ASC" and "b DESC" give "a ASC, b DESC"; an empty list gives null, the
        // provider's default order.
        return sorts.isEmpty() ? null : TextUtils.join(", ", sorts);
    }
}
