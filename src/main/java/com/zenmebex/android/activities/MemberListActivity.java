package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.R;

/**
 * Screen for the "members" feature: the member list.
 */
public class MemberListActivity extends FeatureActivity {
    public MemberListActivity() {
        super("members", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.members_view);
    }
}
