package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.R;

/**
 * Screen for the "my_credits" feature: the user's credit awards under a chart of credits per day.
 */
public class MyCreditsActivity extends FeatureActivity {
    public MyCreditsActivity() {
        super("my_credits", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_credits_view);
    }
}
