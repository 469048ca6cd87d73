/*
 * Contacts feature screen that only installs its layout, which holds the list; anyone may open it
 * without signing in.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.R;

/**
 * Screen for the "contacts" feature: the contact cards.
 */
public class ContactListActivity extends FeatureActivity {
    public ContactListActivity() {
        super("contacts", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_view);
    }
}
