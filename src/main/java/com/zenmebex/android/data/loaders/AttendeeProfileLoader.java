/*
 * Loads the gathering's attendee profile through AttendeeProfileProvider with a CursorLoader and,
 * on each result, rebuilds the profile form inside the container. Each load first hides and
 * empties the three field groups. It then hands the cursor helper, or null, to every field
 * descriptor in list order, and finally reveals the groups that gained children. hasProfile
 * records whether the row existed.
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
import com.zenmebex.android.data.providers.AttendeeProfileProvider;
import com.zenmebex.android.descriptors.FieldDescriptor;
import com.zenmebex.android.util.CursorHelper;

import java.util.List;

/**
 * Binds the user's attendee profile row into a container by letting each field descriptor add its
 * own views, then shows only the field groups that ended up with children. The cursor is left on
 * its first row for subclasses.
 */
public class AttendeeProfileLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Every id here must exist inside the container, since the findViewById results are used
     * without a null check.
     */
    static final int[] fieldGroups = { R.id.image_fields, R.id.setting_fields, R.id.unlabeled_fields };
    final Activity activity;
    final long gatheringId;
    final List<? extends FieldDescriptor> fieldDescriptors;
    private final View container;
    private Boolean hasProfile;

    public AttendeeProfileLoader(Activity activity, View container, List<? extends FieldDescriptor> fieldDescriptors, long gatheringId) {
        this.activity = activity;
        this.container = container;
        this.fieldDescriptors = fieldDescriptors;
        this.gatheringId = gatheringId;
    }

    /**
     * Null until the first load finishes, then whether a profile row exists.
     */
    public Boolean hasProfile() {
        return hasProfile;
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Null projection, selection and sort order ask the provider for all columns of its rows
        // in its default order.
        return new CursorLoader(activity, AttendeeProfileProvider.getContentUri(gatheringId), null, null, null, null);
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Clearing first keeps a reload from stacking a second copy of every field's views.
        for (int group : fieldGroups) {
            ViewGroup viewGroup = container.findViewById(group);
            viewGroup.setVisibility(View.GONE);
            viewGroup.removeAllViews();
        }
        // moveToFirst is false for an empty cursor, so an empty result sets hasProfile to false.
        hasProfile = data.moveToFirst();
        // With no profile row, descriptors are still called, with a null helper, so an empty
        // profile can be created.
        CursorHelper cursorHelper = hasProfile ? new CursorHelper(data) : null;
        for (FieldDescriptor fieldDescriptor : fieldDescriptors) {
            fieldDescriptor.addAndBindView(activity, activity.getGatheringDesign(), (ViewGroup) container, cursorHelper, false);
        }
        for (int group : fieldGroups) {
            ViewGroup viewGroup = container.findViewById(group);
            // A group no descriptor added to stays hidden, so it takes no space.
            if (viewGroup.getChildCount() > 0) {
                viewGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
