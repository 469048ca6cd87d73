/*
 * Base for feature screens: the constructor fixes the feature type and whether users who are not
 * signed in may open the screen. onCreate sends them to the login when the feature requires it,
 * then titles the screen with the feature's label. After creation the view is logged from the
 * tracking hooks, which subclasses may override. Feature lookups use the intent's "feature_id"
 * within the active gathering.
 */
package com.zenmebex.android.activities;

import android.content.Intent;
import android.os.Bundle;

import com.zenmebex.android.R;

import com.zenmebex.android.data.configuration.BasicFeature;
import com.zenmebex.android.data.configuration.Feature;
import com.zenmebex.android.util.Log;

/**
 * A screen of one of the gathering's features, e.g. "maps".
 */
public class FeatureActivity extends SlidingMenuActivity {

    static final String LOG_TAG = "org.tmpa.zenmebex.orgapp.FeatureActivity";

    /** Subclasses may set it before super.onCreate, which reads it. */
    protected String featureType;
    /**
     * False makes onCreate redirect users who are not authenticated to
     * VisitorIdentificationActivity.
     */
    protected final boolean allowsUnauthenticated;

    public FeatureActivity(String featureType, boolean allowsUnauthenticated) {
        this.featureType = featureType;
        this.allowsUnauthenticated = allowsUnauthenticated;
    }

    /** A feature that needs a signed-in user sends everybody else to the login. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!allowsUnauthenticated && !getGDApplication().isAuthenticated()) {
            startActivity(new Intent(this, VisitorIdentificationActivity.class)
                    .putExtra("flash_message", getString(R.string.login_required)));
            // finish only schedules the close, so the title lookup below still runs for the
            // redirected screen.
            finish();
        }
        // A null featureType skips the lookup, and the window title stays as it was.
        Feature feature = featureType != null ? getFeature() : null;
        if (feature != null && feature.getLabel() != null) {
            setTitle(feature.getLabel());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        trackView();
    }

    /** The feature the intent's "feature_id" names, else the first feature of the type. */
    public Feature getFeature() {
        return getFeature(BasicFeature.class);
    }

    public <T extends Feature> T getFeature(Class<T> featureClass) {
        // A missing "feature_id" is passed on as 0.
        return getFeatures().get(featureType, getIntent().getLongExtra("feature_id", 0), featureClass);
    }

    /** No analytics service is used: the view is logged. */
    void trackView() {
        // With featureType "calendar", the title "Keynote" and no path, the line reads: View
        // calendar "Keynote" null.
        Log.i(LOG_TAG, String.format("View %s \"%s\" %s", getTrackingScreen(), getTrackingTitle(), getTrackingPath()));
    }

    String getTrackingScreen() {
        return featureType;
    }

    String getTrackingTitle() {
        return String.valueOf(getTitle());
    }

    String getTrackingPath() {
        // Returns null unless a subclass overrides it, and the log then prints "null".
        return null;
    }
}
