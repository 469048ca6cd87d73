package com.zenmebex.android.activities;

import android.content.Intent;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.configuration.Feature;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the screens reached from the gathering's feature menu. onCreate leaves the title as the
 * subclass set it.
 */
public class SlidingMenuActivity extends Activity {

    /** The screen of each feature type the app has one for. */
    static final Map<String, Class<? extends android.app.Activity>> FEATURE_SCREENS = new HashMap<>();
    static {
        FEATURE_SCREENS.put("maps", MapListActivity.class);
        FEATURE_SCREENS.put("exhibitors", ExhibitorListActivity.class);
        FEATURE_SCREENS.put("gaming", BadgeListActivity.class);
        FEATURE_SCREENS.put("profile", ProfileActivity.class);
        FEATURE_SCREENS.put("members", MemberListActivity.class);
        FEATURE_SCREENS.put("my_credits", MyCreditsActivity.class);
        FEATURE_SCREENS.put("links", LinkListActivity.class);
        FEATURE_SCREENS.put("info", InfoListActivity.class);
        FEATURE_SCREENS.put("web", BrowserActivity.class);
        FEATURE_SCREENS.put("leads", LeadListActivity.class);
        FEATURE_SCREENS.put("contacts", ContactListActivity.class);
        FEATURE_SCREENS.put("calendar", CalendarActivity.class);
        FEATURE_SCREENS.put("profile", ProfileActivity.class);
        FEATURE_SCREENS.put("gaming", BadgeListActivity.class);
        FEATURE_SCREENS.put("members", MemberListActivity.class);
        FEATURE_SCREENS.put("my_credits", MyCreditsActivity.class);
        FEATURE_SCREENS.put("posts", SocialFeedActivity.class);
    }

    /** Opens the feature's screen; null when the app has no screen for its type. */
    public Intent featureIntent(Feature feature) {
        Class<? extends android.app.Activity> screen = FEATURE_SCREENS.get(feature.getType());
        if (screen == null) {
            return null;
        }
        return new Intent(this, screen)
                .putExtra("feature_type", feature.getType())
                .putExtra("feature_id", feature.getId())
                .putExtra("url", feature.getUrl());
    }

    /** The title a note taken on this screen gets; null when the screen takes no notes. */
    public String getNoteTitle() {
        return null;
    }

    /** The path a note taken on this screen is filed under; null when the screen takes no notes. */
    public String getNotePath() {
        return null;
    }
}
