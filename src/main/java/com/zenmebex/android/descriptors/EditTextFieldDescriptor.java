/*
 * Adds a labelled EditText filled from the row and returns the box's live text as the field's
 * value.
 */
package com.zenmebex.android.descriptors;

import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Design;
import com.zenmebex.android.util.CursorHelper;

/**
 * A labelled text box, with an optional hint, on several lines when multiLine is set.
 */
public class EditTextFieldDescriptor extends EditFieldDescriptor {

    final int hintResource;
    final boolean multiLine;
    EditText editText;

    /**
     * The hint comes third here but fourth in the private constructor, so this call puts groupId
     * and hintResource back in their places.
     */
    public EditTextFieldDescriptor(String columnName, int labelResource, int hintResource, int groupId) {
        this(columnName, labelResource, groupId, hintResource, false);
    }

    public EditTextFieldDescriptor(String columnName, int labelResource, int groupId) {
        this(columnName, labelResource, groupId, 0, false);
    }

    public EditTextFieldDescriptor(String columnName, int labelResource, int groupId, boolean multiLine) {
        this(columnName, labelResource, groupId, 0, multiLine);
    }

    /**
     * A hintResource of 0 means no hint, and multiLine false keeps the EditText's default input
     * type.
     */
    private EditTextFieldDescriptor(String columnName, int labelResource, int groupId, int hintResource, boolean multiLine) {
        super(columnName, labelResource, groupId);
        this.hintResource = hintResource;
        this.multiLine = multiLine;
    }

    @Override
    public void addAndBindView(Activity activity, Design design, ViewGroup container, CursorHelper cursorHelper, boolean showEmpty) {
        ViewGroup group = container.findViewById(groupId);
        group.addView(createLabel(activity, design));
        editText = new EditText(activity);
        if (hintResource != 0) {
            editText.setHint(hintResource);
        }
        // The multi-line flags only modify the text class, so TYPE_CLASS_TEXT must be part of the
        // input type; minLines 3 gives the box room before any text is typed.
        if (multiLine) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            editText.setMinLines(3);
        }
        editText.setTextColor(design.getColors().getColor(ColorMap.TextColor.BODY));
        // With no row getValue returns null, which leaves the box empty.
        editText.setText(getValue(cursorHelper));
        group.addView(editText);
    }

    @Override
    public String getValue() {
        // Reads the widget, not the row, so the user's edits are returned; it stays null until
        // addAndBindView has run.
        return editText != null ? editText.getText().toString() : null;
    }
}
