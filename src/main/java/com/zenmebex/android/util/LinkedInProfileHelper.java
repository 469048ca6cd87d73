/*
 * Imports a member's LinkedIn profile into the attendee profile and uploads the result. It signs
 * in with the basic-profile scope, fetches the profile as JSON, and merges it into a record built
 * from the current profile cursor and custom fields. It may also download the profile picture,
 * then hands the record and image to an UploadProfileTask. Each step starts from the previous
 * step's callback: importLinkedInProfile, the auth listener, fetchProfile, the API listener, the
 * optional image download, then upload. Authentication, API and JSON failures end the chain with
 * an alert dialog, and the finish runnable is then never handed on.
 */
package com.zenmebex.android.util;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.ResourceDependency;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.ProfileFeature;
import com.zenmebex.android.data.mappings.AttendeeProfileMapping;
import com.zenmebex.android.descriptors.EditPhotoFieldDescriptor;
import com.zenmebex.android.descriptors.EditToggleFieldDescriptor;
import com.zenmebex.android.descriptors.FieldDescriptor;
import com.zenmebex.android.widget.CustomFieldsView;
import com.zenmebex.android.widget.ImageLoader;
import com.google.gson.JsonParser;
import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity must also be the progress dialog delegate because it is passed straight to
 * UploadProfileTask, which uses the same bound.
 */
public class LinkedInProfileHelper<T extends Activity & UploadProfileTask.ProgressDialogDelegate> {

    private static final String TAG = "org.example.orgapp.LinkedInProfileHelper";

    private Gathering activeGathering;
    private T activity;

    public LinkedInProfileHelper(T activity, Gathering activeGathering) {
        this.activity = activity;
        this.activeGathering = activeGathering;
    }

    /**
     * Fills only profile fields that are still empty and passes no runnable to run when the upload
     * is done.
     */
    public void importLinkedInProfile(Cursor data, List<? extends FieldDescriptor> profileFieldDescriptors, CustomFieldsView customFields) {
        importLinkedInProfile(data, profileFieldDescriptors, customFields, false, null);
    }

    /**
     * With overwrite true, every imported value replaces the stored one; with false, only null
     * record fields and a missing avatar are filled. The cursor is read later, inside the API
     * callback, so it must stay open until then.
     */
    public void importLinkedInProfile(Cursor data, List<? extends FieldDescriptor> profileFieldDescriptors, CustomFieldsView customFields,
                                      Boolean overwrite, Runnable finishedOperation) {
        // The sign-in result arrives asynchronously, and only a successful sign-in goes on to the
        // profile request.
        LISessionManager.getInstance(activity).init(
                activity, Scope.build(Scope.R_BASICPROFILE), new AuthListener() {
                    @Override
                    public void onAuthSuccess() {
                        fetchProfile(data, profileFieldDescriptors, customFields, overwrite, finishedOperation);
                    }

                    @Override
                    public void onAuthError(LIAuthError authError) {
                        Log.d("LinkedIn authentication error", authError.toString());
                        showLinkedInError(R.string.authentication_failed,
                                R.string.linkedin_authentication_failed_description);
                    }
                }, true);
    }

    /**
     * All three must hold: the activity has no member profile resource, it is in edit-or-create
     * mode, and the profile feature enables the import.
     */
    public boolean canImportLinkedInProfile() {
        ProfileFeature profileFeature = activity.getFeatures().get("profile", ProfileFeature.class);
        return !activity.hasMemberProfileResource() &&
                activity.editOrCreateProfile() &&
                profileFeature.allowLinkedInImport();
    }

    private void fetchProfile(Cursor profileData, List<? extends FieldDescriptor> profileFieldDescriptors,
                              CustomFieldsView customFields, Boolean overwrite, Runnable finish) {

        APIHelper apiHelper = APIHelper.getInstance(activity);
        // Asks only for the public profile URL, picture URL, positions and summary, in JSON form;
        // the keys read below come from this field list.
        String url = "https://api.linkedin.com/v1/people/~:(public-profile-url,picture-url,positions,summary)?format=json";

        apiHelper.getRequest(activity, url, new ApiListener() {
            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                try {
                    // The record starts from the stored profile, so without overwrite the existing
                    // values survive and only gaps are filled from the response. getString throws
                    // on a missing key, such as a profile with no summary, which ends the import
                    // in the fetch-failed dialog.
                    AttendeeProfileMapping.Record record = profileRecordFromDescriptors(profileData, profileFieldDescriptors, customFields);
                    JSONObject response = apiResponse.getResponseDataAsJson();

                    if (overwrite || (record.linked_in_url == null)) {
                        record.linked_in_url = response.getString("publicProfileUrl");
                    }

                    if (overwrite || (record.biography_text == null)) {
                        record.biography_text = response.getString("summary");
                    }

                    // Treats the first entry of positions.values as the latest position. A profile
                    // with no positions makes getJSONObject(0) throw, so nothing is uploaded.
                    JSONObject lastPosition = response.getJSONObject("positions").getJSONArray("values").getJSONObject(0);
                    // For example, with overwrite false, a stored job title and no organization,
                    // the title stays and only the company name is taken from the response.
                    if (overwrite || (record.job_title == null)) {
                        record.job_title = lastPosition.getString("title");
                    }

                    JSONObject company = lastPosition.getJSONObject("company");
                    if (overwrite || (record.organization == null)) {
                        record.organization = company.getString("name");
                    }

                    // The avatar is checked on the cursor rather than on the record, because photo
                    // fields are never copied into the record. With no profile row there is none.
                    if (overwrite || profileData.getCount() == 0 || profileData.getString(profileData.getColumnIndex("avatar_image_url")) == null) {

                        String linkedinAvatarUrl = response.getString("pictureUrl");
                        // A failed download still calls finished, with a null image, so the text
                        // fields are uploaded without an avatar.
                        downloadBitmapFromUrl(activity, linkedinAvatarUrl, new ImageDownloadCallback() {
                            @Override
                            public void finished(Bitmap image) {
                                // The download callback is not tied to the main thread, so posting
                                // to the main looper makes the upload task start from the main
                                // thread.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(() -> upload(record, image, finish));
                            }
                        });
                    } else {
                        // No avatar is wanted, so the upload starts at once with no image.
                        upload(record, null, finish);
                    }
                } catch (JSONException exception) {
                    Log.d("LinkedIn profile parsing error", exception.toString());
                    showLinkedInError(R.string.linkedin_profile_fetch_failed,
                            R.string.linkedin_profile_fetch_failed_description);
                }
            }

            @Override
            public void onApiError(LIApiError apiError) {
                Log.d("LinkedIn profile fetch error", apiError.toString());
                showLinkedInError(R.string.linkedin_profile_fetch_failed,
                        R.string.linkedin_profile_fetch_failed_description);
            }
        });
    }

    private void upload(AttendeeProfileMapping.Record record, Bitmap bitmap, Runnable finish) {
        // Every upload targets the gathering's attendee_profile resource, and the merged record is
        // the task's single argument.
        ResourceDependency profileResource = activeGathering.getConfiguration().getResourceDependency("attendee_profile");
        new UploadProfileTask<T>(activity, activeGathering, profileResource, bitmap, finish).execute(record);
    }

    private abstract static class ImageDownloadCallback {
        public abstract void finished(Bitmap image);
    }

    private void downloadBitmapFromUrl(Activity activity, String url, final ImageDownloadCallback callback) {
        ImageLoader.getInstance(activity).asyncRequest(url, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e(TAG, "Unexpected response " + e.getMessage());
                callback.finished(null);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {
                // Only a successful response that has a body is decoded; anything else is logged
                // by status code and reported as a null image.
                if (response.isSuccessful() && response.body() != null) {
                    InputStream in = response.body().byteStream();
                    Bitmap bitmap = UI.decodeStream(in, null);

                    if(in != null) in.close();

                    callback.finished(bitmap);
                }else{
                    Log.e(TAG, "Unexpected response " + response.code());
                    // The error body is closed before the callback so the connection is released.
                    if (response.body() != null) response.body().close();
                    callback.finished(null);
                }
            }
        });
    }

    /**
     * Both arguments are string resource ids, not text; the dialog has a single OK button that
     * only dismisses it.
     */
    private void showLinkedInError(int title, int error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme_Style_Light);
        builder.setTitle(title);
        builder.setMessage(error);
        builder.setPositiveButton(R.string.button_ok, null);
        builder.show();
    }

    /**
     * Copies each descriptor's cursor value into the record by column name. Photo and toggle
     * descriptors are skipped by exact class, so their subclasses are still copied. Null values,
     * and every value when there is no profile row yet, leave the record field null.
     */
    private AttendeeProfileMapping.Record profileRecordFromDescriptors(Cursor data, List<? extends FieldDescriptor> fields, CustomFieldsView customFields) {
        AttendeeProfileMapping.Record record = new AttendeeProfileMapping.Record();
        CursorHelper helper = new CursorHelper(data);

        for (FieldDescriptor field : fields) {
            String value = data.getCount() > 0 ? helper.getString(field.getColumnName()) : null;

            if (value != null && !field.getClass().equals(EditPhotoFieldDescriptor.class) &&
                    !field.getClass().equals(EditToggleFieldDescriptor.class)) {
                setValue(record, field.getColumnName(), value);
            }
        }

        // Custom values are set as a parsed JSON object only when the view reports a non-empty
        // JSON string. That string is fetched twice, once for the check and once to parse.
        if (!customFields.getValuesAsJSON().isEmpty()) {
            setValue(record, "custom_values", new JsonParser().parse(customFields.getValuesAsJSON()).getAsJsonObject());
        }
        return record;
    }

    private void setValue(AttendeeProfileMapping.Record record, String field, Object value) {
        // A column name with no field of that name on the record, or an inaccessible field, only
        // prints a stack trace. That value is dropped and the other columns are still copied.
        try {
            // Sets the record field with the given name by reflection.
            AttendeeProfileMapping.Record.class.getDeclaredField(field).set(record, value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }
}
