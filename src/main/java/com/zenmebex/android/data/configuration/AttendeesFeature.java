/*
 * Settings of the attendee list feature as parsed from its JSON: whether exhibitors' attendees are
 * listed, and the groupings shown as tabs, which Groups keeps in server order and looks up by
 * identifier.
 */
package com.zenmebex.android.data.configuration;

import java.util.ArrayList;

public class AttendeesFeature extends BasicFeature {
    boolean exhibitor_attendees_listable;
    Groups groups = new Groups();

    /**
     * The groupings the attendee list offers as tabs, in order.
     */
    public static class Groups extends ArrayList<GroupConfiguration> {
        /**
         * The group with this identifier, or null.
         */
        public GroupConfiguration get(String identifier) {
            // A linear scan that returns the first match, so identifier must be non-null because
            // equals is called on it.
            for (GroupConfiguration group : this) {
                if (identifier.equals(group.getIdentifier())) {
                    return group;
                }
            }
            return null;
        }
    }

    public boolean exhibitorAttendeesListable() {
        return exhibitor_attendees_listable;
    }

    public Groups getGroups() {
        return groups;
    }
}
