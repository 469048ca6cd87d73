/*
 * Turns a LinkedIn field into a link that opens the stored profile URL.
 */
package com.zenmebex.android.descriptors;

import android.content.Intent;
import android.net.Uri;

/**
 * Opens the LinkedIn profile URL.
 */
public class LinkedinFieldDescriptor extends LabeledTextFieldDescriptor {

    public LinkedinFieldDescriptor(String columnName, int labelResource, int groupId, boolean showLabel) {
        super(columnName, labelResource, groupId, showLabel);
    }

    @Override
    Intent getIntent(String value) {
        // The value is parsed as it is, so only a complete URL with its scheme opens a page.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(value));
    }
}
