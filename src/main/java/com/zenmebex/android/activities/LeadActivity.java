package com.zenmebex.android.activities;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zenmebex.android.data.providers.LeadProvider;

/**
 * The lead the "lead_code" extra names: its name as the title, then organization, job title and
 * notes.
 */
public class LeadActivity extends PersonActivity {
    public LeadActivity() {
        super("leads");
    }

    @Override
    Uri getPersonUri(long gatheringId) {
        return LeadProvider.getContentUri(gatheringId);
    }

    @Override
    String[] getProjection() {
        return new String[] { "name AS full_name", "organization", "job_title", "notes AS biography" };
    }

    /** A lead is named by its code, which it has before the server gives it an _id. */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, getPersonUri(getActiveGathering().getId()), getProjection(),
                "lead_code = ?", new String[] { getIntent().getStringExtra("lead_code") }, null);
    }
}
