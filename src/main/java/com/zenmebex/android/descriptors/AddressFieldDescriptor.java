/*
 * Turns an address field into a link that opens a map app searching for the address.
 */
package com.zenmebex.android.descriptors;

import android.content.Intent;
import android.net.Uri;

/**
 * Shows the address on a map.
 */
public class AddressFieldDescriptor extends LabeledTextFieldDescriptor {

    public AddressFieldDescriptor(String columnName, int labelResource, int groupId, boolean showLabel) {
        super(columnName, labelResource, groupId, showLabel);
    }

    @Override
    Intent getIntent(String value) {
        // The value is URI-encoded so spaces, commas and ampersands survive inside the q
        // parameter; the 0,0 point with a q query asks the map app to search.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(value)));
    }
}
