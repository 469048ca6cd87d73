/*
 * Adds a single flag to the basic feature settings; commenting is off when the JSON omits it.
 */
package com.zenmebex.android.data.configuration;

/**
 * Posts or photos, which users may be allowed to comment on.
 */
public class SocialFeature extends BasicFeature {
    boolean allow_commenting;

    public boolean allowCommenting() {
        return allow_commenting;
    }
}
