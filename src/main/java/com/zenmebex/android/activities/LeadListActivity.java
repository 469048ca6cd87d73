package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.R;

/**
 * Screen for the "leads" feature: the scanner and the scanned leads.
 */
public class LeadListActivity extends FeatureActivity {
    public LeadListActivity() {
        super("leads", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leads_view);
    }
}
