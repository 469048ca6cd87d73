/*
 * Maps an event JSON record and its nested speakers, category terms, links, surveys and tracks
 * into rows for separate gathering-scoped content URIs. getAssociatedRecordClasses lists the six
 * child classes. getContentUri routes each of them to its provider's URI and sends any other class
 * to the event URI. The event's toContentValues derives display dates, times, sort keys and a
 * search index through ServerEventDateTimeFormatter in the event's own zone. getAssociatedRecords
 * writes the event id into each child, so it has to run before those children's toContentValues,
 * which read that id.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.zenmebex.android.data.IMapping;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.Image;
import com.zenmebex.android.data.providers.EventLinkProvider;
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.data.providers.EventSpeakerProvider;
import com.zenmebex.android.data.providers.EventSurveyProvider;
import com.zenmebex.android.data.providers.EventTermProvider;
import com.zenmebex.android.data.providers.EventTrackProvider;
import com.zenmebex.android.data.providers.TrackProvider;
import com.zenmebex.android.util.TimeFormats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class EventMapping implements IMapping {

    @Override
    public Class<? extends IJsonRecord> getRecordClass() {
        return Record.class;
    }

    @Override
    public Class<? extends IJsonRecord>[] getAssociatedRecordClasses() {
        // These are the keys getAssociatedRecords can return. A class listed here without a branch
        // in getContentUri would fall through to the event URI.
        return new Class[] {
            EventLink.class,
            EventSpeaker.class,
            EventSurvey.class,
            EventTerm.class,
            EventTrack.class,
            Track.class
        };
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> clazz, Gathering gathering) {
        // Classes are compared by identity, so only these exact classes match; a subclass would
        // take the final branch.
        if (EventTerm.class == clazz) {
            return EventTermProvider.getContentUri(gathering.getId());
        }
        else if (EventLink.class == clazz) {
            return EventLinkProvider.getContentUri(gathering.getId());
        }
        else if (EventSpeaker.class == clazz) {
            return EventSpeakerProvider.getContentUri(gathering.getId());
        }
        else if (EventSurvey.class == clazz) {
            return EventSurveyProvider.getContentUri(gathering.getId());
        }
        else if (EventTrack.class == clazz) {
            return EventTrackProvider.getContentUri(gathering.getId());
        }
        else if (Track.class == clazz) {
            return TrackProvider.getContentUri(gathering.getId());
        }
        else {
            // Record itself, and any class not matched above, is stored at the event URI.
            return EventProvider.getContentUri(gathering.getId());
        }
    }

    public static class Record implements IJsonRecord {

        Long id;
        String event_type;
        Long container_id;
        Long location_id;
        String name;
        String start_date;
        Boolean approximated;
        Boolean breakout;
        Boolean registration_required;
        String end_date;
        String check_in_code;
        String check_in_type;
        String check_in_starts_at;
        String check_in_ends_at;
        String credits;
        String description;
        String poll_name;
        String poll_link;
        Image header_image;
        List<EventSpeaker> speakers;
        List<EventTerm> category_terms;
        List<EventLink> links;
        List<EventSurvey> surveys;
        List<Track> tracks;
        /**
         * Event-local zone id. TimeZone.getTimeZone returns GMT for an id it does not recognize.
         */
        String time_zone;
        Integer position;

        @Override
        public ContentValues toContentValues(
            Resources resources, Gathering gathering) {

            // Dates and times are formatted in the event's zone, not the gathering's, so events
            // show their local times.
            TimeZone timeZone = TimeZone.getTimeZone(time_zone);
            ServerEventDateTimeFormatter formatter = new ServerEventDateTimeFormatter(
                resources, timeZone, TimeFormats.getFormats(gathering));

            List<String> searchTerms = new ArrayList<String>();
            ContentValues values = new ContentValues(26);
            values.put("_id", id);
            values.put("container_id", container_id);
            values.put("location_id", location_id);
            values.put("approximated", approximated);
            values.put("breakout", breakout);
            values.put("registration_required", registration_required);

            if (header_image != null) {
                values.put("header_image_url", header_image.getUrl());
                values.put("header_image_link", header_image.getLink());
            }

            values.put("name", name);
            values.put("event_type", event_type);
            // starts_at and ends_at keep the raw server strings. The start_date column put just
            // below holds the formatted date, not the raw start_date field.
            values.put("starts_at", start_date);
            values.put("ends_at", end_date);

            searchTerms.add(name);

            // The start time is formatted once and reused for both the start_time column and the
            // search index.
            String startTime = formatter.formatEventTime(start_date, null);
            values.put("start_date", formatter.formatEventDate(start_date));
            values.put("start_time", startTime);
            searchTerms.add(startTime);
            // end_time is only put when an end date exists; otherwise the key is absent rather
            // than null.
            if (end_date != null) {
                values.put("end_time", formatter.formatEventTime(end_date, null));
            }
            // A zone abbreviation is stored only when the event's zone differs (by
            // TimeZone.equals) from the gathering's. Events in the gathering's own zone therefore
            // carry no zone label.
            if (!timeZone.equals(gathering.getTimeZone())) {
                values.put("time_zone_abbreviation",
                    timeZone.getDisplayName(false, TimeZone.SHORT));
            }

            // The formatted day is also added to the search terms, so a search on the day text
            // matches the event.
            String day = formatter.formatEventDay(start_date);
            values.put("day", day);
            searchTerms.add(day);

            values.put("day_time", formatter.formatEventDayTime(start_date, end_date));
            values.put("check_in_code", check_in_code);
            values.put("check_in_type", check_in_type);
            values.put("check_in_starts_at", check_in_starts_at);
            values.put("check_in_ends_at", check_in_ends_at);
            values.put("credits", credits);

            values.put("description", description);
            if (description != null) {
                searchTerms.add(description);
            }

            values.put("poll_name", poll_name);
            values.put("poll_link", poll_link);
            values.put("position", position);

            // sort_* columns hold the formatter's sort form of the raw dates. sort_ends_at is put
            // only when end_date is non-null.
            values.put("sort_starts_at", formatter.formatSortDate(start_date));
            if (end_date != null) {
                values.put("sort_ends_at", formatter.formatSortDate(end_date));
            }

            // Terms are joined with single spaces in the order added: name, start time, day, then
            // description if present. For example, "Keynote", "9:00 AM", "Monday" gives "Keynote
            // 9:00 AM Monday".
            values.put("search_index", TextUtils.join(" ", searchTerms));

            return values;
        }

        @Override
        public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
            // Only non-null lists get an entry, so an absent key means the JSON had no such list.
            Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> records = new HashMap<Class<? extends IJsonRecord>, List<? extends IJsonRecord>>();

            if (category_terms != null) {
                for (EventTerm term : category_terms) {
                    term.eventId = id;
                }
                records.put(EventTerm.class, category_terms);
            }

            if (links != null) {
                for (EventLink link : links) {
                    link.eventId = id;
                }
                records.put(EventLink.class, links);
            }

            if (speakers != null) {
                for (EventSpeaker speaker : speakers) {
                    speaker.eventId = id;
                    // Position is the speaker's zero-based index from indexOf; for example, the
                    // first speaker gets 0 and the third gets 2.
                    speaker.position = speakers.indexOf(speaker);
                }
                records.put(EventSpeaker.class, speakers);
            }

            if (surveys != null) {
                for (EventSurvey survey : surveys) {
                    survey.eventId = id;
                }
                records.put(EventSurvey.class, surveys);
            }

            if (tracks != null) {
                // Each track produces a join row from the event id and the track's id. The tracks
                // are also returned under Track.class, so the track rows themselves are stored
                // too.
                List<EventTrack> eventTracks = new ArrayList<EventTrack>(tracks.size());
                for (Track track : tracks) {
                    eventTracks.add(new EventTrack(id, track.id));
                }
                records.put(EventTrack.class, eventTracks);
                records.put(Track.class, tracks);
            }

            return records;
        }
    }

    /**
     * Join row between an event and a category term: the inherited id is written as term_id, and
     * eventId is set by Record.getAssociatedRecords.
     */
    public static class EventTerm extends AssociativeJsonRecord {

        Long eventId;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(2);
            values.put("term_id", id);
            values.put("event_id", eventId);
            return values;
        }
    }

    public static class EventLink extends EntityJsonRecord {

        Long eventId;

        String name;
        String url;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(4);
            values.put("_id", id);
            values.put("event_id", eventId);
            values.put("name", name);
            values.put("url", url);
            return values;
        }
    }

    public static class EventSpeaker extends AssociativeJsonRecord {

        Long eventId;
        /**
         * Not taken from the JSON record's data; getAssociatedRecords sets it from the speaker's
         * place in the list.
         */
        transient int position;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(3);
            values.put("speaker_id", id);
            values.put("event_id", eventId);
            values.put("position", position);
            return values;
        }
    }

    public static class EventSurvey extends AssociativeJsonRecord {

        Long eventId;
        /**
         * Unlike speaker position, survey position is a field read from the record.
         */
        Long position;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(3);
            values.put("survey_id", id);
            values.put("event_id", eventId);
            values.put("position", position);
            return values;
        }

    }

    public static class EventTrack extends AssociativeJsonRecord {

        Long eventId;

        /**
         * Built in code rather than parsed: the inherited id field holds the track id so
         * toContentValues can write it as track_id.
         */
        public EventTrack(Long eventId, Long trackId) {
            this.eventId = eventId;
            this.id = trackId;
        }

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(2);
            values.put("track_id", id);
            values.put("event_id", eventId);
            return values;
        }

    }

    /**
     * Track entity row; name, color, position and track_id are stored as given, with the inherited
     * id as "_id".
     */
    public static class Track extends EntityJsonRecord {

        String name;
        String color;
        Long position;
        Long track_id;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(5);
            values.put("_id", id);
            values.put("name", name);
            values.put("color", color);
            values.put("position", position);
            values.put("track_id", track_id);
            return values;
        }

    }

}
