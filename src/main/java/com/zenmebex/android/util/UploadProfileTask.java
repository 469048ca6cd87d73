/*
 * Uploads an attendee profile in the background while the hosting activity shows a progress
 * dialog. onPreExecute opens the dialog. doInBackground builds a multipart body, posts it to the
 * profile resource's URI and reloads that resource only after a successful status. onPostExecute
 * closes the dialog and then either toasts the failure or runs finish. The activity is fetched
 * again at each UI step because getActivity can return null once it is gone.
 */
package com.zenmebex.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.api.GsonRequestBody;
import com.zenmebex.android.data.ResourceDependency;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.mappings.AttendeeProfileMapping;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the user's attendee profile, with a new avatar when a bitmap is given, to the gathering's
 * profile resource, then reloads that resource so the local profile is the one the server stored.
 * The activity shows a progress dialog meanwhile. finish, when given, runs after a successful
 * upload; a failed one is told in a toast.
 */
public class UploadProfileTask<T extends Activity & UploadProfileTask.ProgressDialogDelegate>
        extends ActivityAsyncTask<T, AttendeeProfileMapping.Record, Void, Boolean> {

    static final String LOG_TAG = "org.tmpa.zenmebex.orgapp.UploadProfileTask";

    public interface ProgressDialogDelegate {
        void showProgressDialog();

        void dismissProgressDialog();
    }

    private final Context context;
    private final Gathering gathering;
    private final ResourceDependency profileResource;
    private final Bitmap avatar;
    private final Runnable finish;

    public UploadProfileTask(T activity, Gathering gathering, ResourceDependency profileResource, Bitmap avatar, Runnable finish) {
        super(activity);
        // The application context is kept for the reload in doInBackground, so that step does not
        // depend on the activity still being available.
        this.context = activity.getApplicationContext();
        this.gathering = gathering;
        this.profileResource = profileResource;
        this.avatar = avatar;
        this.finish = finish;
    }

    @Override
    protected void onPreExecute() {
        T activity = getActivity();
        if (activity != null) {
            activity.showProgressDialog();
        }
    }

    /**
     * Posts the profile as the part "object" of a multipart body, after the avatar as a JPEG part
     * "avatar", as the contact upload does.
     */
    @Override
    protected Boolean doInBackground(AttendeeProfileMapping.Record... records) {
        MultipartBody.Builder body = new MultipartBody.Builder();
        if (avatar != null) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            avatar.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            body.addFormDataPart("avatar", "avatar.jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpeg.toByteArray()));
        }
        // Only the first record is sent; any further records passed to execute are ignored.
        body.addFormDataPart("object", null, GsonRequestBody.createFromObject(records[0]));

        // It is declared outside the try so the finally block can close the body of any response,
        // whether successful or not.
        Response response = null;
        try {
            response = gathering.getEndpoint().multipartPost(profileResource.getResourceUri(), body.build());
            if (!response.isSuccessful()) {
                Log.e(LOG_TAG, "Uploading the profile failed: " + response.code());
                return false;
            }
        } catch (IOException e) {
            Log.printStackTrace(e);
            return false;
        } finally {
            if (response != null) {
                // Closing the body releases the connection, and this runs on the failure return as
                // well.
                response.body().close();
            }
        }
        // This is reached only after a successful status, so a failed upload leaves the local
        // profile as it was.
        profileResource.load(context, context.getResources());
        return true;
    }

    @Override
    protected void onPostExecute(Boolean uploaded) {
        T activity = getActivity();
        // A gone activity gets no dismiss, no toast and no finish call, so finish never runs in
        // that case.
        if (activity == null) {
            return;
        }
        activity.dismissProgressDialog();
        if (!uploaded) {
            Toast.makeText(activity, R.string.profile_upload_failed, Toast.LENGTH_LONG).show();
        } else if (finish != null) {
            finish.run();
        }
    }
}
