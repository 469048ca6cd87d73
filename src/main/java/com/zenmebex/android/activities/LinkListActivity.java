package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.R;

/**
 * Screen for the "links" feature. LinkListFragment reads feature_id from this activity's intent,
 * whose extras must not be null.
 */
public class LinkListActivity extends FeatureActivity {
    public LinkListActivity() {
        super("links", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.links_view);
    }
}
