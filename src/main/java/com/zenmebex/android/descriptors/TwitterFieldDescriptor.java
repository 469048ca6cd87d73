/*
 * Turns a Twitter user name into a link to that user's page.
 */
package com.zenmebex.android.descriptors;

import android.content.Intent;
import android.net.Uri;

/**
 * Opens the Twitter page of the user name, given with or without "@".
 */
public class TwitterFieldDescriptor extends LabeledTextFieldDescriptor {

    public TwitterFieldDescriptor(String columnName, int labelResource, int groupId, boolean showLabel) {
        super(columnName, labelResource, groupId, showLabel);
    }

    @Override
    Intent getIntent(String value) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + value.replaceFirst("^@", "")));
    }
}
