/*
 * Describes one conference as Gson parses it from the app configuration: login texts, registration
 * and unlock settings, time zone, design and its GatheringConfiguration. Gson skips the transient
 * fields, so attach must set them, and it also points the configuration back at this gathering.
 * Until attach runs, getEndpoint and getETagStore return null, and the resource dependencies the
 * configuration builds carry a null gathering.
 */
package com.zenmebex.android.data.configuration;

import android.content.Context;

import com.zenmebex.android.api.Endpoint;
import com.zenmebex.android.api.ResourceETagStore;

import java.net.URI;
import java.util.Date;
import java.util.TimeZone;

/**
 * A conference as the app configuration lists it. Its requests go through the app's Endpoint, so
 * signing in covers them too; its ETags live in its own database. Both are attached after parsing.
 */
public class Gathering {
    long id;
    String name;
    String login_help;
    String login_email_label;
    String login_password_label;
    boolean registrable;
    boolean self_registration_required;
    String time_zone;
    /** The server's answer to whether this user may use the gathering; a locked one is unlocked with a code. */
    boolean accessible;
    URI unlock_uri;
    URI registration_uri;
    Design design = new Design();
    GatheringConfiguration configuration = new GatheringConfiguration();

    transient Endpoint endpoint;
    transient ResourceETagStore etagStore;
    transient Date lastSyncDate;

    void attach(Context context, Endpoint endpoint) {
        this.endpoint = endpoint;
        // The store is keyed by this gathering's id, so id must already be parsed when attach is
        // called.
        this.etagStore = new ResourceETagStore(context.getApplicationContext(), getId());
        // GatheringConfiguration passes this back-reference into every ResourceDependency it
        // builds.
        this.configuration.gathering = this;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLoginHelp() {
        return login_help;
    }

    public String getLoginEmailLabel() {
        return login_email_label;
    }

    public String getLoginPasswordLabel() {
        return login_password_label;
    }

    public boolean isRegistrable() {
        return registrable;
    }

    public boolean isSelfRegistrationRequired() {
        return self_registration_required;
    }

    public TimeZone getTimeZone() {
        // Java's TimeZone turns an id it does not recognize, such as a misspelt zone name, into
        // GMT.
        return TimeZone.getTimeZone(time_zone);
    }

    public boolean isAccessible() {
        return accessible;
    }

    /**
     * Where a code that unlocks this gathering is sent.
     */
    public URI getUnlockUri() {
        return unlock_uri;
    }

    /**
     * Where a new account for this gathering is registered.
     */
    public URI getRegistrationUri() {
        return registration_uri;
    }

    public Design getDesign() {
        return design;
    }

    public GatheringConfiguration getConfiguration() {
        return configuration;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    public ResourceETagStore getETagStore() {
        return etagStore;
    }

    public void setLastSyncDate(Date lastSyncDate) {
        this.lastSyncDate = lastSyncDate;
    }
}
