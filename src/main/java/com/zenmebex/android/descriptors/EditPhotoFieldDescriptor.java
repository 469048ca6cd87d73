/*
 * Shows the column's photo URL as a centre-cropped image under a label and returns that same URL
 * as the field's value.
 */
package com.zenmebex.android.descriptors;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.configuration.Design;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.WebImageView;

/**
 * The photo whose URL the column holds, in a square of size dp under its label.
 */
public class EditPhotoFieldDescriptor extends EditFieldDescriptor {

    /**
     * Side length of the square in dp; it is converted to pixels only when the view is added.
     */
    final int size;
    String url;

    public EditPhotoFieldDescriptor(String columnName, int labelResource, int groupId, int size) {
        super(columnName, labelResource, groupId);
        this.size = size;
    }

    @Override
    public void addAndBindView(Activity activity, Design design, ViewGroup container, CursorHelper cursorHelper, boolean showEmpty) {
        // The container must hold a view group with this id, or addView below fails on null.
        ViewGroup group = container.findViewById(groupId);
        group.addView(createLabel(activity, design));
        WebImageView photo = new WebImageView(activity);
        photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int pixels = UI.dpToPx(activity, size);
        group.addView(photo, new LinearLayout.LayoutParams(pixels, pixels));
        // The loaded URL is kept because nothing in this class changes the image, so getValue
        // returns exactly what was read from the row.
        url = getValue(cursorHelper);
        photo.setImageURL(url);
    }

    @Override
    public String getValue() {
        return url;
    }
}
