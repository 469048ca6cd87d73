/*
 * Holds the fields every feature carries, filled from its JSON by Gson; subclasses add the
 * settings of one feature type.
 */
package com.zenmebex.android.data.configuration;

import java.util.Collections;
import java.util.List;

/**
 * One feature of a gathering (a schedule, the attendee list, maps, a web page...), identified by
 * its type. A feature the gathering does not configure reads as disabled.
 */
public abstract class Feature {

    public enum Type {
        /**
         * typeName is the string a feature carries in its "type" field, as matched by
         * Features.get(Type).
         */
        ATTENDANCE_TRACKER("attendance_tracker");

        public final String typeName;

        Type(String typeName) {
            this.typeName = typeName;
        }
    }

    long id;
    String type;
    String label;
    boolean enabled;
    /** The page a web feature shows. */
    String url;
    List<BasicFeature.CustomField> custom_fields;

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getUrl() {
        return url;
    }

    public List<BasicFeature.CustomField> getCustomFields() {
        // An absent list reads as an immutable empty list, never null, so callers can loop over it
        // without a check.
        return custom_fields != null ? custom_fields : Collections.<BasicFeature.CustomField>emptyList();
    }
}
