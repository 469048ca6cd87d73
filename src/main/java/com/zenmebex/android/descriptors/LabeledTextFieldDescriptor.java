/*
 * Adds a read-only text field, with an optional label, and lets subclasses turn the value into a
 * tappable link through getIntent.
 */
package com.zenmebex.android.descriptors;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Design;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;

/**
 * A read-only text value, with its label above it when showLabel is set. Subclasses that give an
 * intent for the value make it a link in the action colour that starts that intent.
 */
public class LabeledTextFieldDescriptor extends FieldDescriptor {

    final boolean showLabel;

    public LabeledTextFieldDescriptor(String columnName, int labelResource, int groupId, boolean showLabel) {
        super(columnName, labelResource, groupId);
        this.showLabel = showLabel;
    }

    /**
     * Null when the value opens nothing.
     */
    Intent getIntent(String value) {
        return null;
    }

    @Override
    public void addAndBindView(Activity activity, Design design, ViewGroup container, CursorHelper cursorHelper, boolean showEmpty) {
        String value = getValue(cursorHelper);
        // A null or empty value adds nothing unless showEmpty is set; with it set, the label and
        // an empty text are still added.
        if ((value == null || value.isEmpty()) && !showEmpty) {
            return;
        }
        LinearLayout field = new LinearLayout(activity);
        field.setOrientation(LinearLayout.VERTICAL);
        // 8dp of bottom padding separates this field from the next one in the group.
        field.setPadding(0, 0, 0, UI.dpToPx(activity, 8));
        if (showLabel) {
            field.addView(createLabel(activity, design));
        }
        TextView text = new TextView(activity);
        text.setText(value);
        text.setTextSize(16);
        // getIntent is only called with a non-null value, so subclasses may call methods on it, as
        // the Twitter field's replaceFirst does.
        final Intent intent = value != null ? getIntent(value) : null;
        if (intent != null) {
            UI.setTextColor(design.getColors(), text, ColorMap.TextColor.ACTION);
            // The intent built for this bind is captured by the listener and started on every tap.
            text.setOnClickListener(v -> activity.startActivity(intent));
        } else {
            UI.setTextColor(design.getColors(), text, ColorMap.TextColor.BODY);
        }
        field.addView(text);
        ((ViewGroup) container.findViewById(groupId)).addView(field);
    }
}
