/*
 * Holds the terms text as parsed from JSON; null when omitted.
 */
package com.zenmebex.android.data.configuration;

/**
 * The terms the user accepts before using the app, as text with links.
 */
public class TermsOfService {
    String text;

    public String getText() {
        return text;
    }
}
