/*
 * Shows all of the user's credit awards and adds a chart above the list, filled from the same
 * cursor.
 */
package com.zenmebex.android.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.loader.content.Loader;

import java.util.List;

/**
 * The user's credit awards, all of them, under the chart of credits per event day.
 */
public class MyCreditAwardListFragment extends AbstractCreditAwardListFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The chart is attached to the view the base class has just created.
        addChartView(getLayoutInflater(), view);
    }

    @Override
    protected void prepareQuery(Bundle bundle, List<String> columns, List<String> conditions, List<String> conditionArgs, List<String> sortFields) {
    }

    @Override
    protected void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Only feeds the chart; the base handler is replaced, not called.
        loadChartData(cursor);
    }
}
