/*
 * Supplies PersonActivity with the URI of the speaker row to show and the columns to read from it.
 */
package com.zenmebex.android.activities;

import android.net.Uri;

import com.zenmebex.android.data.providers.SpeakerProvider;

/**
 * The speaker the "speaker_id" extra names.
 */
public class SpeakerActivity extends PersonActivity {
    public SpeakerActivity() {
        super("speakers");
    }

    @Override
    Uri getPersonUri(long gatheringId) {
        // A missing extra reads as id 0.
        return SpeakerProvider.getContentUri(gatheringId, getIntent().getLongExtra("speaker_id", 0));
    }

    @Override
    String[] getProjection() {
        // The bio column is aliased to biography in the result.
        return new String[] { "full_name", "photo_url", "organization", "job_title", "bio AS biography" };
    }
}
