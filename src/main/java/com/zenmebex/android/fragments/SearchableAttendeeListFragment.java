package com.zenmebex.android.fragments;

import android.os.Bundle;
import android.text.TextUtils;

import com.zenmebex.android.activities.FeatureActivity;
import com.zenmebex.android.data.configuration.AttendeesFeature;

import java.util.List;

/**
 * Attendee search results, ungrouped: the "query" argument is matched anywhere in the name,
 * organization or job title.
 */
public class SearchableAttendeeListFragment extends AbstractAttendeeListFragment {
    @Override
    protected void prepareQuery(Bundle arguments, List<String> columns, List<String> conditions, List<String> conditionArgs, List<String> sortFields) {
        // The same rule as the tabs: exhibitor attendees are found only if the feature lists them.
        AttendeesFeature feature = ((FeatureActivity) getActivity()).getFeature(AttendeesFeature.class);
        if (!feature.exhibitorAttendeesListable())
            conditions.add("exhibitor_id IS NULL");

        String query = arguments.getString("query");
        if (!TextUtils.isEmpty(query)) {
            conditions.add("(full_name LIKE ? OR organization LIKE ? OR job_title LIKE ?)");
            for (int i = 0; i < 3; i++)
                conditionArgs.add("%" + query + "%");
        }
    }
}
