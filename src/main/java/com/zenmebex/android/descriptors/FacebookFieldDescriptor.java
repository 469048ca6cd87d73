/*
 * Turns a Facebook user name into a link to that user's page.
 */
package com.zenmebex.android.descriptors;

import android.content.Intent;
import android.net.Uri;

/**
 * Opens the Facebook page of the user name.
 */
public class FacebookFieldDescriptor extends LabeledTextFieldDescriptor {

    public FacebookFieldDescriptor(String columnName, int labelResource, int groupId, boolean showLabel) {
        super(columnName, labelResource, groupId, showLabel);
    }

    @Override
    Intent getIntent(String value) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + value));
    }
}
