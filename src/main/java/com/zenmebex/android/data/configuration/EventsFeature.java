/*
 * The events feature's settings, adding whether a track must be chosen, which is false when the
 * JSON omits it.
 */
package com.zenmebex.android.data.configuration;

public class EventsFeature extends BasicFeature {
    boolean track_required;

    /**
     * True when the schedule is only shown for selected tracks, so at least one must be chosen.
     */
    public boolean isTrackRequired() {
        return track_required;
    }
}
