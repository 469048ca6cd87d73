package com.zenmebex.android.activities;

import android.app.ProgressDialog;
import android.view.Menu;
import android.view.MenuItem;

import com.zenmebex.android.R;
import com.zenmebex.android.data.ResourceDependency;
import com.zenmebex.android.data.mappings.AttendeeProfileMapping;
import com.zenmebex.android.descriptors.EditFieldDescriptor;
import com.zenmebex.android.descriptors.EditPhotoFieldDescriptor;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.UploadProfileTask;

import java.util.List;

/**
 * Base of the profile editors: a save action that has the subclass build the profile from its
 * edit field descriptors, then uploads it and closes the editor.
 */
public abstract class ProfileEditActivity extends FeatureActivity implements UploadProfileTask.ProgressDialogDelegate {
    static final String LOG_TAG = "org.tmpa.zenmebex.orgapp.ProfileEditActivity";
    ProgressDialog progressDialog;

    public ProfileEditActivity(String featureType, boolean allowsUnauthenticated) {
        super(featureType, allowsUnauthenticated);
    }

    public abstract List<EditFieldDescriptor> getFieldDescriptors();

    public abstract EditPhotoFieldDescriptor getEditPhotoFieldDescriptor();

    public abstract void onUploadProfile();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_edit_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save_profile) {
            onUploadProfile();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showProgressDialog() {
        progressDialog = ProgressDialog.show(this, null, getString(R.string.saving) + "...", true, false);
    }

    @Override
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Copies each edited value into the public field of params named like the descriptor's column.
     * The photo is not copied; it is uploaded as an image.
     */
    Object prepareProfileParams(Object params) {
        for (EditFieldDescriptor descriptor : getFieldDescriptors()) {
            if (descriptor == getEditPhotoFieldDescriptor()) {
                continue;
            }
            try {
                params.getClass().getField(descriptor.getColumnName()).set(params, descriptor.getValue());
            } catch (NoSuchFieldException | IllegalAccessException e) {
                Log.printStackTrace(e);
            }
        }
        return params;
    }

    void uploadProfile(AttendeeProfileMapping.Record record) {
        ResourceDependency profileResource = getActiveGathering().getConfiguration().getResourceDependency("attendee_profile");
        // The photo keeps its URL: no new image is sent from here.
        new UploadProfileTask<ProfileEditActivity>(this, getActiveGathering(), profileResource, null, this::finish).execute(record);
    }
}
