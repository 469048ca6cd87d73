/*
 * Turns an e-mail field into a link that starts a new message to the address.
 */
package com.zenmebex.android.descriptors;

import android.content.Intent;
import android.net.Uri;

/**
 * Opens a new e-mail to the address.
 */
public class EmailFieldDescriptor extends LabeledTextFieldDescriptor {

    public EmailFieldDescriptor(String columnName, int labelResource, int groupId, boolean showLabel) {
        super(columnName, labelResource, groupId, showLabel);
    }

    @Override
    Intent getIntent(String value) {
        // ACTION_SENDTO with a mailto: URI is answered only by apps that send mail.
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + value));
    }
}
