/*
 * The credits feature's settings: a maximum kept as a string rather than a number, and the label
 * shown for credits.
 */
package com.zenmebex.android.data.configuration;

public class MyCreditsFeature extends BasicFeature {
    String maximum_credits;
    String credits_label;

    /**
     * Null when there is no maximum.
     */
    public String getMaximumCredits() {
        return maximum_credits;
    }

    public String getCreditsLabel() {
        return credits_label;
    }
}
