/*
 * Exhibitors feature screen that only installs its layout; it allows users who are not signed in,
 * and its list reads the feature from the intent extras.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.R;

/**
 * Screen for the "exhibitors" feature. Its starter must give it extras (ExhibitorListFragment reads
 * "feature_id" from them).
 */
public class ExhibitorListActivity extends FeatureActivity {
    public ExhibitorListActivity() {
        super("exhibitors", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exhibitors_view);
    }
}
