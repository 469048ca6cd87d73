/*
 * Maps an exhibitor JSON record, with its category terms, staff attendees, links and videos, into
 * rows for gathering-scoped content URIs. The attendees' own term and link records are carried
 * along too. getContentUri routes each of the six associated classes to its provider and sends
 * anything else to the exhibitor URI. Record.getAssociatedRecords writes the exhibitor id into
 * every child. It merges the lists each attendee returns into one map keyed by class, then adds
 * the exhibitor's own four lists.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.zenmebex.android.data.IMapping;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.Image;
import com.zenmebex.android.data.providers.AttendeeLinkProvider;
import com.zenmebex.android.data.providers.AttendeeProvider;
import com.zenmebex.android.data.providers.AttendeeTermProvider;
import com.zenmebex.android.data.providers.ExhibitorLinkProvider;
import com.zenmebex.android.data.providers.ExhibitorProvider;
import com.zenmebex.android.data.providers.ExhibitorTermProvider;
import com.zenmebex.android.data.providers.ExhibitorVideoProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExhibitorMapping implements IMapping {

    @Override
    public Class<? extends IJsonRecord> getRecordClass() {
        return Record.class;
    }

    @Override
    public Class<? extends IJsonRecord>[] getAssociatedRecordClasses() {
        // Attendee term and link classes are listed because getAssociatedRecords merges them in
        // from each nested attendee.
        return new Class[] {
            ExhibitorTerm.class,
            AttendeeMapping.Record.class,
            ExhibitorLink.class,
            AttendeeMapping.AttendeeTerm.class,
            AttendeeMapping.AttendeeLink.class,
            ExhibitorVideo.class
        };
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> clazz, Gathering gathering) {
        if (ExhibitorTerm.class == clazz) {
            return ExhibitorTermProvider.getContentUri(gathering.getId());
        }
        else if (AttendeeMapping.Record.class == clazz) {
            // Attendees reached through an exhibitor go to AttendeeProvider's exhibitor-attendees
            // URI for the gathering.
            return AttendeeProvider.getExhibitorAttendeesUri(gathering.getId());
        }
        else if (ExhibitorLink.class == clazz) {
            return ExhibitorLinkProvider.getContentUri(gathering.getId());
        }
        else if (AttendeeMapping.AttendeeTerm.class == clazz) {
            return AttendeeTermProvider.getContentUri(gathering.getId());
        }
        else if (AttendeeMapping.AttendeeLink.class == clazz) {
            return AttendeeLinkProvider.getContentUri(gathering.getId());
        }
        else if(ExhibitorVideo.class == clazz) {
            return ExhibitorVideoProvider.getContentUri(gathering.getId());
        }
        else {
            return ExhibitorProvider.getContentUri(gathering.getId());
        }
    }

    public static class ExhibitorTerm extends AssociativeJsonRecord {

        /**
         * Not part of the term's data; set from the owning exhibitor in getAssociatedRecords.
         */
        Long exhibitorId;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(2);
            values.put("exhibitor_id", exhibitorId);
            values.put("term_id", id);
            return values;
        }
    }

    public static class ExhibitorLink extends EntityJsonRecord {

        Long exhibitorId;

        String name;
        String url;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(4);
            values.put("_id", id);
            values.put("exhibitor_id", exhibitorId);
            values.put("name", name);
            values.put("url", url);
            return values;
        }
    }

    public static class ExhibitorVideo extends EntityJsonRecord {

        Long exhibitorId;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            // No "_id" is written: the inherited id becomes video_id, making each row a link
            // between the exhibitor and a video.
            ContentValues values = new ContentValues(4);
            values.put("exhibitor_id", exhibitorId);
            values.put("video_id", id);
            return values;
        }
    }

    public static class Record implements IJsonRecord {

        Long id;
        Long feature_id;
        Long location_id;
        Image icon_image;
        Image header_image;
        String website;
        String name;
        String email;
        String contact_name;
        String description;
        String telephone;
        SponsorLevel sponsor_level;
        String twitter;
        String facebook_username;
        String check_in_code;
        String check_in_type;
        List<ExhibitorTerm> category_terms;
        List<AttendeeMapping.Record> attendees;
        List<ExhibitorLink> links;
        List<ExhibitorVideo> videos;

        @Override
        public ContentValues toContentValues(Resources res, Gathering gathering) {
            List<String> searchTerms = new ArrayList<String>();
            ContentValues values = new ContentValues(18);
            values.put("_id", id);
            values.put("feature_id", feature_id);
            values.put("location_id", location_id);
            values.put("name", name);
            // sort_name is the lower-cased name for ordering. name must be non-null here, since
            // toLowerCase is called on it.
            values.put("sort_name", name.toLowerCase());
            searchTerms.add(name);
            // The icon URL is put only when an icon image exists.
            if(icon_image != null)
                values.put("icon_url", icon_image.getUrl());
            if (header_image != null) {
                values.put("header_image_url", header_image.getUrl());
                values.put("header_image_link", header_image.getLink());
            }
            values.put("website", website);
            values.put("email", email);
            values.put("twitter", twitter);
            values.put("facebook_username", facebook_username);
            values.put("check_in_code", check_in_code);
            values.put("check_in_type", check_in_type);
            values.put("contact_name", contact_name);
            values.put("telephone", telephone);
            values.put("description", description);
            if (description != null) {
                searchTerms.add(description);
            }
            // The sponsor level is flattened into two columns, its position and its name; both are
            // left out when there is no level.
            if (sponsor_level != null) {
                values.put("sponsor_level", sponsor_level.position);
                values.put("sponsor_level_name", sponsor_level.name);
            }
            // The search index is the name plus the description when present; for example, "Acme"
            // and "Widgets" give "Acme Widgets".
            values.put("search_index", TextUtils.join(" ", searchTerms));
            return values;
        }

        @Override
        public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
            Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> records = new HashMap<Class<? extends IJsonRecord>, List<? extends IJsonRecord>>();

            // Unlike EventMapping, the four lists are looped over without null checks, so each
            // must be present (possibly empty) in the JSON.
            for (ExhibitorTerm term : category_terms) {
                term.exhibitorId = id;
            }

            for (AttendeeMapping.Record attendee : attendees) {
                attendee.exhibitorId = id;

                // Merge each attendee's associated records into the combined lists
                for (Map.Entry<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> associated : attendee.getAssociatedRecords().entrySet()) {
                    // The first attendee's list for a class becomes the map value itself. Later
                    // attendees' lists are appended to that same list object through the raw cast.
                    // For example, attendee A's terms [t1] and attendee B's [t2, t3] leave A's own
                    // list holding [t1, t2, t3].
                    if (!records.containsKey(associated.getKey())) {
                        records.put(associated.getKey(), associated.getValue());
                    } else {
                        ((List) records.get(associated.getKey())).addAll(associated.getValue());
                    }
                }
            }

            for (ExhibitorLink link : links) {
                link.exhibitorId = id;
            }

            for (ExhibitorVideo video : videos) {
                video.exhibitorId = id;
            }

            // These puts run after the merge, so for these four keys the exhibitor's own lists are
            // the stored values.
            records.put(ExhibitorTerm.class, category_terms);
            records.put(AttendeeMapping.Record.class, attendees);
            records.put(ExhibitorLink.class, links);
            records.put(ExhibitorVideo.class, videos);
            return records;
        }
    }

    /**
     * Nested JSON holder: position is stored as sponsor_level and name as sponsor_level_name.
     */
    public static class SponsorLevel {
        String name;
        Integer position;
    }
}
