/*
 * Holds one provider's id, name, authorization URL, client id and logo as parsed from JSON. The
 * URL fields are java.net.URI, so Gson parses them as URIs, and a malformed one fails the parse.
 */
package com.zenmebex.android.data.configuration;

import java.net.URI;

/**
 * A sign-in provider offered on the login screen. Its authorization page answers with a code that
 * the app exchanges at the app configuration's authentication URI.
 */
public class OAuthProvider {
    String id;
    String name;
    URI authorization_url;
    String client_id;
    URI logo_url;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public URI getAuthorizationUrl() {
        return authorization_url;
    }

    public String getClientId() {
        return client_id;
    }

    /**
     * Null when the provider has no logo.
     */
    public URI getLogoUrl() {
        return logo_url;
    }
}
