/*
 * Holds an image's load URL and optional link as parsed from JSON; either may be null.
 */
package com.zenmebex.android.data.configuration;

/**
 * An image the server describes: where to load it from, and an optional link it leads to.
 */
public class Image {
    String url;
    String link;

    public String getUrl() {
        return url;
    }

    public String getLink() {
        return link;
    }
}
