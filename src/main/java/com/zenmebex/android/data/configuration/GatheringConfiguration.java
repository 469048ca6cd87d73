/*
 * Holds a gathering's features JSON and the ids of the resources it syncs. It turns each id into a
 * ResourceDependency by pairing it with a URI under resources_uri and with the IMapping registered
 * for it in MAPPINGS. Fetching uses getDependentResources and dropping uses getUnusedResources:
 * each key of MAPPINGS lands in one of them, never both, while listed ids without a mapping appear
 * in neither. Both methods, like getResourceDependency, read the gathering field, so
 * Gathering.attach must run before them.
 */
package com.zenmebex.android.data.configuration;

import com.zenmebex.android.data.IMapping;
import com.zenmebex.android.data.ResourceDependency;
import com.zenmebex.android.data.mappings.AttendeeMapping;
import com.zenmebex.android.data.mappings.AttendeeProfileMapping;
import com.zenmebex.android.data.mappings.BadgeAwardMapping;
import com.zenmebex.android.data.mappings.BadgeMapping;
import com.zenmebex.android.data.mappings.CategoryMapping;
import com.zenmebex.android.data.mappings.CheckInMapping;
import com.zenmebex.android.data.mappings.CompletedTaskMapping;
import com.zenmebex.android.data.mappings.ContactMapping;
import com.zenmebex.android.data.mappings.CreditAwardMapping;
import com.zenmebex.android.data.mappings.EventMapping;
import com.zenmebex.android.data.mappings.ExhibitorMapping;
import com.zenmebex.android.data.mappings.FavoritedEventMapping;
import com.zenmebex.android.data.mappings.FavoritedExhibitorMapping;
import com.zenmebex.android.data.mappings.InfoMapping;
import com.zenmebex.android.data.mappings.LeadMapping;
import com.zenmebex.android.data.mappings.LikeMapping;
import com.zenmebex.android.data.mappings.LinkMapping;
import com.zenmebex.android.data.mappings.LocationMapping;
import com.zenmebex.android.data.mappings.MapMapping;
import com.zenmebex.android.data.mappings.MemberMapping;
import com.zenmebex.android.data.mappings.MessageViewMapping;
import com.zenmebex.android.data.mappings.NewsStoryViewMapping;
import com.zenmebex.android.data.mappings.NoteMapping;
import com.zenmebex.android.data.mappings.PersonalEventMapping;
import com.zenmebex.android.data.mappings.PostMapping;
import com.zenmebex.android.data.mappings.RatingMapping;
import com.zenmebex.android.data.mappings.SpeakerMapping;
import com.zenmebex.android.data.mappings.SurveyResponseMapping;
import com.zenmebex.android.data.mappings.TermMapping;
import com.google.gson.JsonArray;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a gathering offers: its features, and the resources it syncs below its resources URI.
 */
public class GatheringConfiguration {

    /**
     * Every resource the app can store, by resource id, with the mapping that writes its records.
     */
    static final Map<String, IMapping> MAPPINGS = new LinkedHashMap<String, IMapping>();

    static {
        // MAPPINGS is a LinkedHashMap, so getUnusedResources walks it in the order of these puts.
        // An id missing here is ignored by getDependentResources even when the gathering lists it.
        MAPPINGS.put("events", new EventMapping());
        MAPPINGS.put("exhibitors", new ExhibitorMapping());
        MAPPINGS.put("attendees", new AttendeeMapping());
        MAPPINGS.put("attendee_profile", new AttendeeProfileMapping());
        MAPPINGS.put("members", new MemberMapping());
        MAPPINGS.put("speakers", new SpeakerMapping());
        MAPPINGS.put("categories", new CategoryMapping());
        MAPPINGS.put("terms", new TermMapping());
        MAPPINGS.put("maps", new MapMapping());
        MAPPINGS.put("locations", new LocationMapping());
        MAPPINGS.put("badges", new BadgeMapping());
        MAPPINGS.put("badge_awards", new BadgeAwardMapping());
        MAPPINGS.put("links", new LinkMapping());
        MAPPINGS.put("info", new InfoMapping());
        MAPPINGS.put("posts", new PostMapping());
        MAPPINGS.put("credit_awards", new CreditAwardMapping());
        MAPPINGS.put("check_ins", new CheckInMapping());
        MAPPINGS.put("completed_tasks", new CompletedTaskMapping());
        MAPPINGS.put("contacts", new ContactMapping());
        MAPPINGS.put("favorited_events", new FavoritedEventMapping());
        MAPPINGS.put("favorited_exhibitors", new FavoritedExhibitorMapping());
        MAPPINGS.put("leads", new LeadMapping());
        MAPPINGS.put("likes", new LikeMapping());
        MAPPINGS.put("messages", new MessageViewMapping());
        MAPPINGS.put("news_stories", new NewsStoryViewMapping());
        MAPPINGS.put("notes", new NoteMapping());
        MAPPINGS.put("personal_events", new PersonalEventMapping());
        MAPPINGS.put("ratings", new RatingMapping());
        MAPPINGS.put("survey_responses", new SurveyResponseMapping());
    }

    String resources_uri;
    /**
     * Resource ids in the server's order; the initial empty list remains when the JSON omits them.
     */
    List<String> resources = new ArrayList<String>();
    JsonArray features;

    /**
     * Set by Gathering.attach; transient, so Gson neither reads nor writes it.
     */
    transient Gathering gathering;
    transient Features featureList;

    public Features getFeatures() {
        // Built on first use and then cached, so the features JSON is wrapped only once and the
        // same Features object is returned afterwards.
        if (featureList == null) {
            featureList = new Features(features);
        }
        return featureList;
    }

    public boolean isDependentResource(String resourceId) {
        // A plain list lookup, so it is true for any listed id, even one with no entry in
        // MAPPINGS.
        return resources.contains(resourceId);
    }

    /**
     * The listed resources the app can store, each at its URI.
     */
    public List<ResourceDependency> getDependentResources() {
        List<ResourceDependency> dependencies = new ArrayList<ResourceDependency>();
        for (String resourceId : resources) {
            // Ids the app has no mapping for are skipped; the result keeps the server's order, and
            // an id listed twice yields two dependencies.
            if (MAPPINGS.containsKey(resourceId)) {
                dependencies.add(getResourceDependency(resourceId));
            }
        }
        return dependencies;
    }

    /**
     * The resources the app can store that this gathering does not list, so that their stored
     * records are dropped. They have no URI.
     */
    public List<ResourceDependency> getUnusedResources() {
        List<ResourceDependency> dependencies = new ArrayList<ResourceDependency>();
        for (Map.Entry<String, IMapping> entry : MAPPINGS.entrySet()) {
            if (!resources.contains(entry.getKey())) {
                // The URI is null because nothing is fetched for a resource the gathering does not
                // list.
                dependencies.add(new ResourceDependency(gathering, entry.getKey(), null, entry.getValue()));
            }
        }
        return dependencies;
    }

    public ResourceDependency getResourceDependency(String resourceId) {
        // For an id not in MAPPINGS the mapping passed along is null.
        return new ResourceDependency(gathering, resourceId, getResourceUri(resourceId), MAPPINGS.get(resourceId));
    }

    public URI getResourceUri(String resource) {
        // Example: with resources_uri R and resource "events" the URI is R/events. The string is
        // not encoded, so a character URI.create rejects, such as a space, makes it throw
        // IllegalArgumentException.
        return URI.create(resources_uri + "/" + resource);
    }

    public URI getResourceUri(String resource, long id) {
        // Example: resource "events" with id 12 gives R/events/12.
        return URI.create(resources_uri + "/" + resource + "/" + id);
    }
}
