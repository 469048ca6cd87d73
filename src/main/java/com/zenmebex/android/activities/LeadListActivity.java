package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.R;
import com.zenmebex.android.util.PermissionManager;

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
        // The list's header is the camera scanner, as on the check-in screen.
        PermissionManager.requestCameraPermission(this, 103);
        setContentView(R.layout.leads_view);
    }
}
