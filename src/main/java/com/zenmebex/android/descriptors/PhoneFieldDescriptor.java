/*
 * Turns a phone field into a link that opens the dialler with the number.
 */
package com.zenmebex.android.descriptors;

import android.content.Intent;
import android.net.Uri;

/**
 * Dials the number. phoneType is the kind of number (a ContactsContract phone type;
 * 0 is custom).
 */
public class PhoneFieldDescriptor extends LabeledTextFieldDescriptor {

    public PhoneFieldDescriptor(String columnName, int labelResource, int groupId, boolean showLabel, int phoneType) {
        super(columnName, labelResource, groupId, showLabel);
    }

    @Override
    Intent getIntent(String value) {
        // ACTION_DIAL only fills in the number; the user still places the call, so no call
        // permission is needed.
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value));
    }
}
