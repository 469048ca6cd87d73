/*
 * Holds what every profile or contact field needs, namely the column, the label resource and the
 * target group, together with the helpers subclasses share to read the row's value and build a
 * label.
 */
package com.zenmebex.android.descriptors;

import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Design;
import com.zenmebex.android.util.CursorHelper;

/**
 * One column of a profile or contact row, shown by views the descriptor adds to the view group
 * with id groupId inside the container.
 */
public abstract class FieldDescriptor {

    /**
     * The cursor column this field reads, and for editable fields the column it writes.
     */
    final String columnName;
    final int labelResource;
    /**
     * Id of the view group, inside the container passed to addAndBindView, that receives this
     * field's views.
     */
    final int groupId;

    FieldDescriptor(String columnName, int labelResource, int groupId) {
        this.columnName = columnName;
        this.labelResource = labelResource;
        this.groupId = groupId;
    }

    public String getColumnName() {
        return columnName;
    }

    /**
     * Adds this field's views, bound to the helper's current row, to its group. The helper is null
     * when there is no row. An empty value adds nothing unless showEmpty is set; editable fields
     * are always added.
     */
    public abstract void addAndBindView(Activity activity, Design design, ViewGroup container, CursorHelper cursorHelper, boolean showEmpty);

    /**
     * Returns the column as a string from the helper's current row, or null when there is no row.
     */
    String getValue(CursorHelper cursorHelper) {
        return cursorHelper != null ? cursorHelper.getString(columnName) : null;
    }

    /**
     * A small label in the tertiary colour.
     */
    TextView createLabel(Activity activity, Design design) {
        TextView label = new TextView(activity);
        label.setText(labelResource);
        // The one-argument setTextSize takes sp, so this is 12sp.
        label.setTextSize(12);
        label.setTextColor(design.getColors().getColor(ColorMap.TextColor.TERTIARY));
        return label;
    }
}
