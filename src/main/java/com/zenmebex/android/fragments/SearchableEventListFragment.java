/*
 * Narrows the inherited event list by handing the fragment's arguments to the shared condition
 * builder, so this subclass adds only WHERE conditions and their arguments.
 */
package com.zenmebex.android.fragments;

import android.os.Bundle;

import java.util.List;

/**
 * Event list narrowed by the "query", "selected_terms" and "selected_tracks" arguments.
 */
public class SearchableEventListFragment extends AbstractEventListFragment {

  @Override
  protected void prepareQuery(Bundle bundle, List<String> columns, List<String> conditions, List<String> conditionArgs, List<String> sortFields) {
    // columns and sortFields are left exactly as the caller passed them.
    queryConditions(bundle, conditions, conditionArgs);
  }
}
