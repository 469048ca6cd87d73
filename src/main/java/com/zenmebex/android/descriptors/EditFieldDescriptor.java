/*
 * Base of the editable fields: each one binds its own widget and then reads back the widget's
 * current state through the no-argument getValue.
 */
package com.zenmebex.android.descriptors;

/**
 * A field the user can change. Its views are always added, and getValue reads back what they
 * hold, to be sent as the column's new value.
 */
public abstract class EditFieldDescriptor extends FieldDescriptor {

    EditFieldDescriptor(String columnName, int labelResource, int groupId) {
        super(columnName, labelResource, groupId);
    }

    /**
     * The value the views hold now; null before they were added.
     */
    public abstract Object getValue();
}
