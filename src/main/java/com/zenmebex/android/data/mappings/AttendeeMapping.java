/*
 * Turns each parsed attendee record into one attendee row, and turns its nested category_terms and
 * links into rows of two child tables. getAssociatedRecordClasses names the child types, and
 * getContentUri picks a table for each record class, scoped by the gathering's id.
 * Record.getAssociatedRecords stamps the attendee's id on every child before handing the children
 * out. The child rows get their attendee_id only when they are read through that method.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.IMapping;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.AttendeeLinkProvider;
import com.zenmebex.android.data.providers.AttendeeProvider;
import com.zenmebex.android.data.providers.AttendeeTermProvider;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Imports the gathering's attendees with their terms and links. ExhibitorMapping uses the same
 * records for the attendees listed under an exhibitor, which then carry its exhibitor_id.
 */
public class AttendeeMapping implements IMapping {

    @Override
    public Class<? extends IJsonRecord> getRecordClass() {
        // Only top-level attendee elements are of this class; the terms and links come out through
        // Record.getAssociatedRecords, not as records of their own.
        return Record.class;
    }

    /**
     * Cleared after the attendees, so these deletes only drop rows whose attendee is gone.
     */
    @Override
    public Class<? extends IJsonRecord>[] getAssociatedRecordClasses() {
        // Each class listed here must also be a key in Record.getAssociatedRecords and be matched
        // in getContentUri, because any class getContentUri does not match falls through to the
        // attendee table.
        return new Class[] {
            AttendeeTerm.class,
            AttendeeLink.class
        };
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> clazz, Gathering gathering) {
        // The check compares Class objects by identity. Record, and any class not matched here,
        // gets the attendee table.
        if (AttendeeTerm.class == clazz) {
            return AttendeeTermProvider.getContentUri(gathering.getId());
        }
        else if (AttendeeLink.class == clazz) {
            return AttendeeLinkProvider.getContentUri(gathering.getId());
        }
        else {
            return AttendeeProvider.getContentUri(gathering.getId());
        }
    }

    public static class Record extends EntityJsonRecord {

        /**
         * Written as exhibitor_id. Nothing in this file sets it, so attendees imported through
         * this mapping alone store NULL there.
         */
        Long exhibitorId;

        String full_name;
        String last_name;
        String organization;
        String job_title;
        String avatar_image_url;
        String photo_url;
        String logo_image_url;
        String biography_text;
        String biography_html;
        String lead_code;
        Boolean receives_messages;
        JsonObject custom_values;
        List<AttendeeTerm> category_terms;
        List<AttendeeLink> links;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            // The capacity matches the 16 columns put below.
            ContentValues values = new ContentValues(16);
            values.put("_id", id);
            values.put("exhibitor_id", exhibitorId);
            values.put("full_name", full_name);
            values.put("last_name", last_name);
            // Sorted by last name, then full name, lower-cased: "byron ada byron".
            values.put("sort_name", ((last_name != null ? last_name + " " : "") + full_name).toLowerCase());
            values.put("organization", organization);
            // A null organization stays NULL in both columns instead of being lower-cased.
            values.put("sort_organization", organization != null ? organization.toLowerCase() : null);
            values.put("job_title", job_title);
            values.put("avatar_image_url", avatar_image_url);
            values.put("photo_url", photo_url);
            values.put("logo_image_url", logo_image_url);
            values.put("biography_text", biography_text);
            values.put("biography_html", biography_html);
            values.put("lead_code", lead_code);
            values.put("receives_messages", receives_messages);
            // The JSON object is stored as its serialized text, and NULL when absent.
            values.put("custom_values", custom_values != null ? custom_values.toString() : null);
            return values;
        }

        /**
         * Never null, and the lists are new ones each time, because ExhibitorMapping appends the
         * next attendee's children to the first attendee's lists.
         */
        @Override
        public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
            Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> records = new HashMap<Class<? extends IJsonRecord>, List<? extends IJsonRecord>>();
            // Only the list is copied. The AttendeeTerm objects are the same ones held in
            // category_terms, so the attendeeId set below also shows on them.
            List<AttendeeTerm> terms = new ArrayList<AttendeeTerm>();
            if (category_terms != null) terms.addAll(category_terms);
            for (AttendeeTerm term : terms) {
                // For example, attendee 42 with two terms yields two AttendeeTerm records whose
                // rows carry attendee_id 42.
                term.attendeeId = id;
            }
            List<AttendeeLink> attendeeLinks = new ArrayList<AttendeeLink>();
            if (links != null) attendeeLinks.addAll(links);
            for (AttendeeLink link : attendeeLinks) {
                link.attendeeId = id;
            }
            // Both keys are always present, each with a possibly empty list, so callers see every
            // child class even for an attendee without terms or links.
            records.put(AttendeeTerm.class, terms);
            records.put(AttendeeLink.class, attendeeLinks);
            return records;
        }
    }

    /**
     * id holds the term's id, written as term_id.
     */
    public static class AttendeeTerm extends AssociativeJsonRecord {

        /**
         * Set only by Record.getAssociatedRecords, and written as attendee_id.
         */
        Long attendeeId;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(2);
            values.put("attendee_id", attendeeId);
            values.put("term_id", id);
            return values;
        }
    }

    /**
     * Unlike AttendeeTerm, the inherited id here is the link row's own _id.
     */
    public static class AttendeeLink extends EntityJsonRecord {

        Long attendeeId;

        String name;
        String url;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(4);
            values.put("_id", id);
            values.put("attendee_id", attendeeId);
            values.put("name", name);
            values.put("url", url);
            return values;
        }
    }
}
