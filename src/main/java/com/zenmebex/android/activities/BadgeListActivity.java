/*
 * Shows the badges layout as a screen of the gaming feature, adding nothing beyond the superclass
 * setup.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.R;

public class BadgeListActivity extends FeatureActivity {
    public BadgeListActivity() {
        super("gaming", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.badges_view);
    }
}
