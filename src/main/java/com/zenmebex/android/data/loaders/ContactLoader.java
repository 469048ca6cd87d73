/*
 * Loads the contact row for one gathering and uuid from ContactProvider and rebuilds the contact
 * form in the given container. onCreateLoader queries every column with no filter. onLoadFinished
 * first hides and empties each field group, then lets each field descriptor add and bind its
 * views, and finally shows only the groups that received children. When the query returns no row,
 * the descriptors are still bound, with a null cursor helper.
 */
package com.zenmebex.android.data.loaders;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.ContactProvider;
import com.zenmebex.android.descriptors.FieldDescriptor;
import com.zenmebex.android.util.CursorHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Keys are group view IDs inside the container, and a non-null value names a companion view
     * that is hidden and shown with its group. Both entries here map to null, so only the groups
     * themselves are toggled.
     */
    static final Map<Integer, Integer> fieldGroups = new HashMap<>();
    final Activity activity;
    final long gatheringId;
    final List<? extends FieldDescriptor> fieldDescriptors;
    private final String uuid;
    private ViewGroup container;

    static {
        fieldGroups.put(R.id.image_fields, null);
        fieldGroups.put(R.id.contact_fields, null);
    }

    public ContactLoader(Activity activity, ViewGroup container, List<? extends FieldDescriptor> fieldDescriptors, long gatheringId, String uuid) {
        this.uuid = uuid;
        this.activity = activity;
        this.fieldDescriptors = fieldDescriptors;
        this.gatheringId = gatheringId;
        this.container = container;
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(activity, ContactProvider.getContentUri(gatheringId, uuid), ContactProvider.Columns.ALL, null, null, null);
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        for (Map.Entry<Integer, Integer> entry : fieldGroups.entrySet()) {
            // The result is used without a null check, so the container must hold every group ID
            // listed in fieldGroups.
            ViewGroup viewGroup = container.findViewById(entry.getKey());
            viewGroup.setVisibility(View.GONE);
            // Clearing first keeps views from an earlier delivery from piling up when the loader
            // delivers again.
            viewGroup.removeAllViews();
            if (entry.getValue() != null) {
                container.findViewById(entry.getValue()).setVisibility(View.GONE);
            }
        }
        // Puts the cursor on its first row, which the helper reads from; an empty result takes the
        // null-helper branch instead.
        if (data.moveToFirst()) {
            CursorHelper cursorHelper = new CursorHelper(data);
            for (FieldDescriptor fieldDescriptor : fieldDescriptors) {
                fieldDescriptor.addAndBindView(activity, activity.getGatheringDesign(), container, cursorHelper, false);
            }
        } else {
            for (FieldDescriptor fieldDescriptor : fieldDescriptors) {
                fieldDescriptor.addAndBindView(activity, activity.getGatheringDesign(), container, null, false);
            }
        }
        for (Map.Entry<Integer, Integer> entry : fieldGroups.entrySet()) {
            ViewGroup viewGroup = container.findViewById(entry.getKey());
            // A group stays gone when no descriptor added a view to it.
            if (viewGroup.getChildCount() > 0) {
                viewGroup.setVisibility(View.VISIBLE);
                if (entry.getValue() != null) {
                    container.findViewById(entry.getValue()).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
