/*
 * Lists attendees in tabs built from the attendees feature's group configurations, with a separate
 * search fragment. queryTabs merges one cursor per supported group, expanding a categories group
 * into one row per groupable category. getTabFragment maps each tab row back to its group and, for
 * category tabs, to the category id. PagedAttendeeListFragment then turns that group into extra
 * columns, filters, orderings and a section manager for its query.
 */
package com.zenmebex.android.activities;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.AttendeesFeature;
import com.zenmebex.android.data.configuration.GroupConfiguration;
import com.zenmebex.android.data.providers.CategoryProvider;
import com.zenmebex.android.fragments.AbstractAttendeeListFragment;
import com.zenmebex.android.fragments.SearchableAttendeeListFragment;
import com.zenmebex.android.widget.SectionManager;

import java.util.ArrayList;
import java.util.List;

public class AttendeeListActivity extends SearchableFilterableTabBarActivity<SearchableAttendeeListFragment> {
    public AttendeeListActivity() {
        super("attendees", "attendee", R.menu.attendees_menu, true);
    }

    /**
     * Fragment for one tab; it reads the group and category id that getTabFragment puts into its
     * arguments.
     */
    public static class PagedAttendeeListFragment extends AbstractAttendeeListFragment {
        @Override
        protected void prepareQuery(Bundle arguments, List<String> columns, List<String> selections, List<String> selectionArgs, List<String> orderings) {
            // With no group in the arguments, the query lists are left as passed and no section
            // manager is assigned here.
            GroupConfiguration group = arguments.getParcelable("group_configuration");
            if (group == null)
                return;

            AttendeesFeature feature = ((AttendeeListActivity)getActivity()).getFeature(AttendeesFeature.class);
            // Unless the feature allows exhibitor attendees to be listed, rows tied to an
            // exhibitor are filtered out.
            if (!feature.exhibitorAttendeesListable())
                selections.add("exhibitor_id IS NULL");

            if (group.isAttribute("organization")) {
                sectionManager = SectionManager.createSectionManager(group.getType(), "group_name");
                columns.add("organization AS group_name");
                // Inserted at index 0 so it outranks any orderings already present. The CASE
                // yields 1 for a null organization and 0 otherwise, so attendees without one sort
                // after all named organizations.
                orderings.add(0, "CASE WHEN organization IS NULL THEN 1 ELSE 0 END, sort_organization ASC, sort_name ASC");
            } else if (group.isCategories()) {
                sectionManager = SectionManager.createSectionManager(group.getType(), "group_name");
                columns.add("group_terms.name AS group_name, group_terms.category_id AS group_category_id");

                // The id is a long joined straight into the SQL; when the arguments lack
                // category_id, getLong yields 0.
                selections.add("group_category_id = " + arguments.getLong("category_id"));
                orderings.add(0, "group_terms.position, group_terms.name");
            } else if (group.isAttribute()) {
                // Sections use the group's own name as the column, so no extra column or ordering
                // is added.
                sectionManager = SectionManager.createSectionManager(group.getType(), group.getName());
            } else {
                sectionManager = SectionManager.NULL;
            }
        }
    }

    @Override
    protected SearchableAttendeeListFragment getSearchFragment() {
        return new SearchableAttendeeListFragment();
    }

    @Override
    Fragment getTabFragment(String uniqueId, String label, Cursor tabData) {
        Fragment fragment = new PagedAttendeeListFragment();
        Bundle arguments = new Bundle(2);
        AttendeesFeature feature = getFeature(AttendeesFeature.class);

        // Fixed groups are found by the tab identifier itself. A category tab's identifier is a
        // category _id, so that lookup misses and the group is found through the tab's source
        // column (index 2), with the category id read from column 0.
        GroupConfiguration group = feature.getGroups().get(uniqueId);
        if (group == null) {
            String source = tabData.getString(2);
            group = feature.getGroups().get(source);
            if (source.equals("categories"))
                arguments.putLong("category_id", tabData.getLong(0));
        }

        arguments.putParcelable("group_configuration", group);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    Cursor queryTabs() {
        AttendeesFeature feature = getFeature(AttendeesFeature.class);

        List<Cursor> tabs = new ArrayList<>(2);
        for (GroupConfiguration group : feature.getGroups()) {
            if (!isSupportedGrouping(group))
                continue;

            if (group.isCategories()) {
                // One row per groupable category whose resource_types contains filterResourceType.
                // Its columns are aliased to match the MatrixCursor rows below so MergeCursor can
                // stack both kinds.
                Cursor categories = getContentResolver().query(CategoryProvider.getContentUri(getActiveGathering().getId()),
                        new String[]{"_id AS tab_identifier", "name AS tab_label", "'categories' AS source"},
                        "resource_types LIKE ? AND groupable = 1",
                        new String[] { String.format("%%%s%%", filterResourceType) }, null);
                tabs.add(categories);
            } else {
                MatrixCursor tab = new MatrixCursor(new String[] { "tab_identifier", "tab_label", "source" });
                tab.addRow(new Object[] { group.getIdentifier(), group.getLabel(), group.getSource() });
                tabs.add(tab);
            }
        }

        // Tabs appear in group order, and an unsupported group adds no row.
        return new MergeCursor(tabs.toArray(new Cursor[tabs.size()]));
    }

    boolean isSupportedGrouping(GroupConfiguration group) {
        String name = group.getName();
        String source = group.getSource();
        // Only organization and last_name groupings or a categories source become tabs.
        return "organization".equals(name) || "last_name".equals(name) || "categories".equals(source);
    }
}
