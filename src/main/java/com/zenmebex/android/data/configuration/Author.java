/*
 * Holds a comment author's name, link and photo as parsed from JSON; any field the JSON omits
 * stays null.
 */
package com.zenmebex.android.data.configuration;

/**
 * The author of a comment as the server sends it with the comment.
 */
public class Author {
    String name;
    String link;
    Image photo;

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public Image getPhoto() {
        return photo;
    }
}
