/*
 * Adds an on/off switch for a boolean column and returns the switch's current state as the field's
 * value.
 */
package com.zenmebex.android.descriptors;

import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Design;
import com.zenmebex.android.util.CursorHelper;

/**
 * An on/off setting: a switch labelled with the setting, showing the on or off text.
 */
public class EditToggleFieldDescriptor extends EditFieldDescriptor {

    final int onResource;
    final int offResource;
    SwitchCompat toggle;

    public EditToggleFieldDescriptor(String columnName, int labelResource, int onResource, int offResource, int groupId) {
        super(columnName, labelResource, groupId);
        this.onResource = onResource;
        this.offResource = offResource;
    }

    @Override
    public void addAndBindView(Activity activity, Design design, ViewGroup container, CursorHelper cursorHelper, boolean showEmpty) {
        toggle = new SwitchCompat(activity);
        // Unlike the other edit fields, no separate label view is added; the label is the switch's
        // own text.
        toggle.setText(labelResource);
        toggle.setTextOn(activity.getString(onResource));
        toggle.setTextOff(activity.getString(offResource));
        toggle.setShowText(true);
        toggle.setTextColor(design.getColors().getColor(ColorMap.TextColor.BODY));
        // No row, or a false column, leaves the switch off.
        toggle.setChecked(cursorHelper != null && cursorHelper.getBoolean(columnName));
        ((ViewGroup) container.findViewById(groupId)).addView(toggle);
    }

    @Override
    public Boolean getValue() {
        // Boxed so that null can mean the switch was never added.
        return toggle != null ? toggle.isChecked() : null;
    }
}
