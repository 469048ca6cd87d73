/*
 * Builds the attendee search query from the fragment's arguments, with text matching on three
 * columns and term filters per category, both added to the base attendee query.
 */
package com.zenmebex.android.fragments;

import android.os.Bundle;
import android.text.TextUtils;

import com.zenmebex.android.activities.FeatureActivity;
import com.zenmebex.android.data.configuration.AttendeesFeature;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Attendee search results, ungrouped: the "query" argument is matched anywhere in the name,
 * organization or job title, and the "selected_terms" argument keeps the attendees with those
 * terms.
 */
public class SearchableAttendeeListFragment extends AbstractAttendeeListFragment {
    @Override
    protected void prepareQuery(Bundle arguments, List<String> columns, List<String> conditions, List<String> conditionArgs, List<String> sortFields) {
        // The same rule as the tabs: exhibitor attendees are found only if the feature lists them.
        AttendeesFeature feature = ((FeatureActivity) getActivity()).getFeature(AttendeesFeature.class);
        // Exhibitor attendees are kept only when the feature lists them.
        if (!feature.exhibitorAttendeesListable())
            conditions.add("exhibitor_id IS NULL");

        String query = arguments.getString("query");
        // An empty or missing query adds no condition, so all attendees are listed apart from the
        // other filters.
        if (!TextUtils.isEmpty(query)) {
            conditions.add("(full_name LIKE ? OR organization LIKE ? OR job_title LIKE ?)");
            // One argument per placeholder: for "ann" all three are "%ann%", matching the text
            // anywhere in the column.
            for (int i = 0; i < 3; i++)
                conditionArgs.add("%" + query + "%");
        }
        termConditions(arguments, conditions, conditionArgs);
    }

    /**
     * Keeps the attendees that have one of the selected terms of every category in the
     * "selected_terms" argument: {1:[5,6], 2:[9]} keeps attendees with term 5 or 6 and also term 9.
     */
    static void termConditions(Bundle arguments, List<String> conditions, List<String> conditionArgs) {
        // Unchecked cast; without a "selected_terms" argument no term filter is added.
        Map<Long, List<Long>> termsMap = (Map<Long, List<Long>>) arguments.getSerializable("selected_terms");
        if (termsMap == null)
            return;
        for (List<Long> termIds : termsMap.values()) {
            // One subquery per category, each with one ? per term: for [5,6] this adds "term_id IN
            // (?,?)" with arguments "5" and "6", and the categories' conditions all have to hold.
            conditions.add("attendees._id IN (SELECT attendee_id FROM attendees_terms WHERE term_id IN (" + TextUtils.join(",", Collections.nCopies(termIds.size(), "?")) + "))");
            for (Long termId : termIds)
                conditionArgs.add(String.valueOf(termId));
        }
    }
}
