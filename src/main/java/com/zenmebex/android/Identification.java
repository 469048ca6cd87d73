/*
 * Holds the token and its type that a request would carry. isAuthenticated needs both a non-null
 * token and the authenticated flag, so a flag set on an empty token still counts as not
 * authenticated.
 */
package com.zenmebex.android;

/**
 * A token the server issued. Identifying the app gives a token alone; signing in also marks it as
 * authenticated, i.e. belonging to a user.
 */
public class Identification {
    String access_token;
    String token_type;
    boolean authenticated;

    public boolean isIdentified() {
        return access_token != null;
    }

    public boolean isAuthenticated() {
        return isIdentified() && authenticated;
    }

    public String getTokenType() {
        return token_type;
    }

    public String getAccessToken() {
        return access_token;
    }
}
