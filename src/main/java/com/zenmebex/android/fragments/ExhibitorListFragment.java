/*
 * Lists every exhibitor of the feature by taking the base exhibitor query unchanged.
 */
package com.zenmebex.android.fragments;

import android.os.Bundle;

import java.util.List;

/**
 * The gathering's exhibitors by name, limited to the host intent's feature_id when it has one.
 */
public class ExhibitorListFragment extends AbstractExhibitorListFragment {

    @Override
    protected void prepareQuery(Bundle bundle, List<String> columns, List<String> conditions, List<String> conditionArgs, List<String> sortFields) {
        // The base query is complete: all exhibitors of the feature, sorted by sort_name.
    }
}
