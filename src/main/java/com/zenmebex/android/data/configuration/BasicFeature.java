/*
 * The concrete Feature class used when a feature is read without its type's own settings; it only
 * adds the shape of custom form fields.
 */
package com.zenmebex.android.data.configuration;

import com.google.gson.JsonElement;

/**
 * A feature with no settings beyond the common ones.
 */
public class BasicFeature extends Feature {

    /**
     * A field the feature adds to a form, e.g. to the profile. The kind ("text", "choice" or
     * "rating") picks the view; options hold the kind's settings ("multiple", "choices", "max").
     */
    public static class CustomField {
        public Integer id;
        public String label;
        public String kind;
        public JsonElement options;
    }
}
