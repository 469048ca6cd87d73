/*
 * Person screen for one attendee: it supplies the content URI and the columns that PersonActivity
 * loads and shows.
 */
package com.zenmebex.android.activities;

import android.net.Uri;

import com.zenmebex.android.data.providers.AttendeeProvider;

/**
 * The attendee the "attendee_id" extra names.
 */
public class AttendeeActivity extends PersonActivity {
    public AttendeeActivity() {
        super("attendees");
    }

    @Override
    Uri getPersonUri(long gatheringId) {
        // Without the extra, the id defaults to 0.
        return AttendeeProvider.getContentUri(gatheringId, getIntent().getLongExtra("attendee_id", 0));
    }

    @Override
    String[] getProjection() {
        // The alias makes the HTML column come back under the name "biography".
        return new String[] { "full_name", "photo_url", "organization", "job_title", AttendeeProvider.Columns.CATEGORY_TERMS, "biography_html AS biography" };
    }
}
