package com.zenmebex.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.zenmebex.android.R;
import com.zenmebex.android.util.UploadProfileTask;

/**
 * Screen for the "profile" feature: shows the user's attendee profile, with an action that opens
 * the profile editor when profiles may be edited or created. A LinkedIn import started from the
 * profile shows its upload progress here.
 */
public class ProfileActivity extends FeatureActivity implements UploadProfileTask.ProgressDialogDelegate {
    ProgressDialog progressDialog;

    public ProfileActivity() {
        super("profile", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_view);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (editOrCreateProfile()) {
            getMenuInflater().inflate(R.menu.profile_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit_profile) {
            startActivity(new Intent(this, AttendeeProfileEditActivity.class));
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
}
