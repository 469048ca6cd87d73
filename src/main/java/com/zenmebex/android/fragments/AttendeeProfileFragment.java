/*
 * Shows the active gathering's attendee profile: descriptor-driven fields, an avatar, custom
 * fields and an HTML biography, plus a one-time offer to import a LinkedIn profile.
 * setupFieldDescriptors fills fieldDescriptors, which is reached as
 * ProfileFragment.fieldDescriptors and so is shared through that class. onResume gives
 * customFieldsView the definitions from the "profile" feature and then starts a loader. That
 * loader's onLoadFinished lets its base class handle the cursor and then fills the three bound
 * views from it. Those views are set by AttendeeProfileFragment$$ViewBinder, so they can only be
 * used while bound.
 */
package com.zenmebex.android.fragments;

import android.app.AlertDialog;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.loader.content.Loader;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.ProfileActivity;
import com.zenmebex.android.data.configuration.Feature;
import com.zenmebex.android.data.loaders.AttendeeProfileLoader;
import com.zenmebex.android.descriptors.AddressFieldDescriptor;
import com.zenmebex.android.descriptors.EmailFieldDescriptor;
import com.zenmebex.android.descriptors.FacebookFieldDescriptor;
import com.zenmebex.android.descriptors.LabeledTextFieldDescriptor;
import com.zenmebex.android.descriptors.LinkedinFieldDescriptor;
import com.zenmebex.android.descriptors.PhoneFieldDescriptor;
import com.zenmebex.android.descriptors.TwitterFieldDescriptor;
import com.zenmebex.android.util.LinkedInProfileHelper;
import com.zenmebex.android.util.PreferencesHelper;
import com.zenmebex.android.util.WebViews;
import com.zenmebex.android.widget.CustomFieldsView;
import com.zenmebex.android.widget.WebImageView;

import java.util.ArrayList;

public class AttendeeProfileFragment extends ProfileFragment {

    /**
     * Assigned by the view binder and set to null on unbind; this also holds for the next two
     * fields.
     */
    WebImageView profileImageView;

    CustomFieldsView customFieldsView;

    WebView htmlBiographyWebView;

    @Override
    void setupFieldDescriptors() {
        // Creates a new list on each call instead of appending, so running setup again leaves no
        // duplicates. 21 is only the starting capacity; ten descriptors are added.
        fieldDescriptors = new ArrayList<>(21);

        fieldDescriptors.add(new LabeledTextFieldDescriptor("full_name", R.string.name, R.id.unlabeled_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("organization", R.string.label_company, R.id.unlabeled_fields, false));
        fieldDescriptors.add(new LabeledTextFieldDescriptor("job_title", R.string.label_job_title, R.id.unlabeled_fields, false));

        fieldDescriptors.add(new EmailFieldDescriptor("display_email", R.string.hint_email, R.id.unlabeled_fields, true));
        // TYPE_CUSTOM is the contacts provider's custom phone type constant.
        fieldDescriptors.add(new PhoneFieldDescriptor("display_telephone", R.string.label_phone, R.id.unlabeled_fields, true, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM));

        fieldDescriptors.add(new TwitterFieldDescriptor("twitter", R.string.label_twitter, R.id.unlabeled_fields, true));
        fieldDescriptors.add(new FacebookFieldDescriptor("facebook_username", R.string.label_facebook, R.id.unlabeled_fields, true));
        fieldDescriptors.add(new LinkedinFieldDescriptor("linked_in_url", R.string.label_linkedin, R.id.unlabeled_fields, true));

        fieldDescriptors.add(new AddressFieldDescriptor("display_address", R.string.label_address, R.id.unlabeled_fields, false));

        fieldDescriptors.add(new LabeledTextFieldDescriptor("biography_text", R.string.biography, R.id.unlabeled_fields, false));
    }

    @Override
    public void onResume() {
        super.onResume();

        Activity activity = (Activity)this.getActivity();
        // A detached fragment returns here, before any view is touched or the loader is started.
        if (activity == null) {
            return;
        }
        // The "profile" feature must be present, because its custom fields are read on the next
        // line without a null check.
        Feature profileFeature = activity.getFeatures().get("profile");
        customFieldsView.setCustomFields(profileFeature.getCustomFields(), getGatheringDesign().getColors());
        // Starts only after customFieldsView has its field definitions, which onLoadFinished then
        // fills with values.
        initializeProfileLoader();
    }

    @Override
    void initializeProfileLoader() {
        // An anonymous subclass lets the finish callback reach this fragment's bound views. It
        // gets the shared descriptors and the active gathering's id.
        AttendeeProfileLoader profileLoader = new AttendeeProfileLoader((Activity) getActivity(), getView(), fieldDescriptors, getActiveGathering().getId()) {
            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                // The base class handles the cursor first; the views handled below are filled
                // afterwards.
                super.onLoadFinished(loader, data);

                // An empty cursor means no profile row. Only the avatar is hidden, and the other
                // views keep whatever they already showed; a later load with the row shows it again.
                if (data.getCount() > 0) {

                    profileImageView.setVisibility(View.VISIBLE);
                    profileImageView.setImageURL(data.getString(data.getColumnIndex("avatar_image_url")));
                    customFieldsView.setValuesFromJSON(data.getString(data.getColumnIndex("custom_values")));

                    String biography = data.getString(data.getColumnIndex("biography_html"));
                    WebSettings settings = htmlBiographyWebView.getSettings();
                    settings.setDefaultFixedFontSize(18);
                    settings.setDefaultFontSize(18);
                    // A null or empty biography empties the web view, so a removed one is not shown.
                    if (biography != null && !biography.isEmpty()) {
                        // The gathering design's fragment styles go ahead of the biography markup,
                        // so the HTML renders with them.
                        WebViews.displayContent(htmlBiographyWebView, AttendeeProfileFragment.this.getGatheringDesign().prependFragmentStyles(biography));
                    } else {
                        WebViews.displayContent(htmlBiographyWebView, "");
                    }

                    // The host must be a ProfileActivity, or this cast throws ClassCastException.
                    ProfileActivity activity = (ProfileActivity) AttendeeProfileFragment.this.getActivity();
                    LinkedInProfileHelper linkedInProfileHelper = new LinkedInProfileHelper(activity, AttendeeProfileFragment.this.getActiveGathering());
                    PreferencesHelper sharedPreferences = AttendeeProfileFragment.this.getGDApplication().getPreferences();
                    // The prompt needs both conditions: the stored flag is still false (which is
                    // also the default when it was never written), and the helper reports that an
                    // import is possible.
                    if (!sharedPreferences.getBoolean("linkedin_profile_imported", false) && linkedInProfileHelper.canImportLinkedInProfile()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AttendeeProfileFragment.this.getContext(), R.style.DialogTheme_Style_Light);
                        builder.setTitle(R.string.import_linkedin_profile);
                        builder.setMessage(R.string.import_linkedin_profile_description);
                        builder.setPositiveButton(R.string.yes,
                                (dialog, which) -> linkedInProfileHelper.importLinkedInProfile(data, ProfileFragment.fieldDescriptors, customFieldsView));
                        // A null listener makes No just dismiss the dialog.
                        builder.setNegativeButton(R.string.no, null);
                        builder.show();

                        // The import prompt is shown only once, whatever the answer
                        sharedPreferences.put("linkedin_profile_imported", true);
                        sharedPreferences.commit();
                    }

                } else {
                    profileImageView.setVisibility(View.GONE);
                }

            }
        };

        // If a loader is already registered under this id, LoaderManager reuses it instead of
        // creating a new one.
        getLoaderManagerInstance().initLoader(generateLoaderId(), null, profileLoader);
    }

    @Override
    int getLayout() { return R.layout.attendee_profile_view; }
}
