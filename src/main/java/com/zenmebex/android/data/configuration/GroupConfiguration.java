/*
 * Holds one attendee-list grouping parsed from JSON, which can be passed between Android
 * components as a Parcelable; its source string decides whether isAttribute or isCategories holds.
 */
package com.zenmebex.android.data.configuration;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One grouping of the attendee list. The source is "attribute" for a grouping by the attendee
 * column called name (e.g. "organization"), or "categories" for one tab per category; the type
 * picks how sections are formed.
 */
public class GroupConfiguration implements Parcelable {
    String identifier;
    String name;
    String label;
    String source;
    String type;

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getSource() {
        return source;
    }

    public String getType() {
        return type;
    }

    public boolean isAttribute() {
        return "attribute".equals(source);
    }

    public boolean isAttribute(String name) {
        // Example: source "attribute" with name "organization" is true for "organization" and
        // false for "job_title"; the argument must be non-null.
        return isAttribute() && name.equals(this.name);
    }

    public boolean isCategories() {
        return "categories".equals(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The five strings are written in this order and createFromParcel reads them back in the
        // same order, so a field added to one must go at the same place in the other.
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(label);
        dest.writeString(source);
        dest.writeString(type);
    }

    public static final Creator<GroupConfiguration> CREATOR = new Creator<GroupConfiguration>() {
        @Override
        public GroupConfiguration createFromParcel(Parcel in) {
            GroupConfiguration group = new GroupConfiguration();
            // Null strings survive the round trip, since Parcel writes and reads them as null.
            group.identifier = in.readString();
            group.name = in.readString();
            group.label = in.readString();
            group.source = in.readString();
            group.type = in.readString();
            return group;
        }

        @Override
        public GroupConfiguration[] newArray(int size) {
            return new GroupConfiguration[size];
        }
    };
}
