/*
 * Edits an attendee profile for the active gathering. onCreate binds the views, builds the field
 * descriptors from the profile feature's flags, then starts a loader that fills the form. When
 * loading finishes it copies the stored custom values into the custom fields view and, if allowed,
 * wires a LinkedIn import button whose dialog choices reload the form through the same loader.
 * onUploadProfile later gathers the descriptor values and the custom field JSON into one record
 * for upload. The descriptor list must exist before the loader is built, since the loader receives
 * it.
 */
package com.zenmebex.android.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.loader.content.Loader;

import butterknife.ButterKnife;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Feature;
import com.zenmebex.android.data.configuration.ProfileFeature;
import com.zenmebex.android.data.loaders.AttendeeProfileLoader;
import com.zenmebex.android.data.mappings.AttendeeProfileMapping;
import com.zenmebex.android.descriptors.EditFieldDescriptor;
import com.zenmebex.android.descriptors.EditPhotoFieldDescriptor;
import com.zenmebex.android.descriptors.EditTextFieldDescriptor;
import com.zenmebex.android.descriptors.EditToggleFieldDescriptor;
import com.zenmebex.android.util.LinkedInProfileHelper;
import com.zenmebex.android.widget.CustomFieldsView;
import com.google.gson.JsonParser;
import com.linkedin.platform.LISessionManager;

import java.util.ArrayList;
import java.util.List;

public class AttendeeProfileEditActivity extends ProfileEditActivity {
    /**
     * Bound by ButterKnife in onCreate; null before then and after unbinding.
     */
    CustomFieldsView customFieldsView;
    TextView preferencesHeader;
    TextView profileHeader;
    /**
     * Null until setupFieldDescriptors runs in onCreate, so getEditPhotoFieldDescriptor, which
     * iterates it, would throw if called earlier.
     */
    List<EditFieldDescriptor> fieldDescriptors;
    /**
     * Created only when the profile load finishes, and replaced on every later load.
     */
    LinkedInProfileHelper<AttendeeProfileEditActivity> linkedInProfileHelper;

    public AttendeeProfileEditActivity() {
        super("profile", true);
    }

    @Override
    public List<EditFieldDescriptor> getFieldDescriptors() {
        return fieldDescriptors;
    }

    @Override
    public EditPhotoFieldDescriptor getEditPhotoFieldDescriptor() {
        // Matches the exact class only, so subclasses are not returned. Returns null when profiles
        // are not editable, because the photo descriptor is added only when they are.
        for (EditFieldDescriptor descriptor : fieldDescriptors) {
            if (descriptor.getClass().equals(EditPhotoFieldDescriptor.class))
                return (EditPhotoFieldDescriptor)descriptor;
        }

        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inflated root is kept because the loader and the LinkedIn button lookup both need
        // it.
        View view = getLayoutInflater().inflate(R.layout.attendee_profile_edit_view, null);
        setContentView(view);

        // Binding must come before the header colors are set below, since those fields are null
        // until bound.
        ButterKnife.bind(this);

        setupFieldDescriptors();

        preferencesHeader.setTextColor(getGatheringDesign().getColors().getColor(ColorMap.TextColor.BODY));
        profileHeader.setTextColor(getGatheringDesign().getColors().getColor(ColorMap.TextColor.BODY));

        // Kept final so the import callbacks can restart this same loader id.
        final int loaderId = generateLoaderId();
        final AttendeeProfileLoader profileLoader = new AttendeeProfileLoader(this, view, fieldDescriptors, getActiveGathering().getId()) {
            @Override
            public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
                super.onLoadFinished(loader, data);
                // Halts further automatic deliveries after this result; the import callbacks
                // reload explicitly through restartLoader.
                loader.stopLoading();

                // With an empty cursor the custom fields keep whatever setCustomFields gave them.
                if (data.getCount() > 0) {
                    customFieldsView.setValuesFromJSON(data.getString(data.getColumnIndex("custom_values")));
                }

                linkedInProfileHelper = new LinkedInProfileHelper<AttendeeProfileEditActivity>(AttendeeProfileEditActivity.this, getActiveGathering());

                TextView importLinkedInButton = view.findViewById(R.id.import_linked_in);
                if (linkedInProfileHelper.canImportLinkedInProfile()) {
                    importLinkedInButton.setVisibility(View.VISIBLE);
                    importLinkedInButton.setTextColor(getGatheringDesign().getColors().getColor(ColorMap.TextColor.ACTION));
                    // Cancel only closes the dialog. Overwrite passes true and Import New passes
                    // false to importLinkedInProfile, and both reload the form when the import
                    // completes.
                    importLinkedInButton.setOnClickListener(clickedView -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AttendeeProfileEditActivity.this, R.style.DialogTheme_Style_Light);
                        builder.setTitle(R.string.import_linkedin_profile);
                        builder.setMessage(R.string.linkedin_profile_manual_import_description);
                        builder.setNeutralButton(R.string.cancel, null);
                        builder.setNegativeButton(R.string.overwrite , (dialog, which) -> linkedInProfileHelper.importLinkedInProfile(data, fieldDescriptors, customFieldsView, true, () -> {
                            // Inside these lambdas this is the anonymous loader, so the restart
                            // reuses it as the callbacks for the same id.
                            getLoaderManagerInstance().restartLoader(loaderId, null, this);
                        }));

                        builder.setPositiveButton(R.string.import_new, (dialog, which) -> linkedInProfileHelper.importLinkedInProfile(data, fieldDescriptors, customFieldsView, false, () -> {
                            getLoaderManagerInstance().restartLoader(loaderId, null, this);
                        }));
                        builder.show();
                    });
                }

                // hasProfile returns a Boolean that may be null; null counts as no profile and
                // gives the "Create Profile" title.
                if (hasProfile() != null && hasProfile()) {
                    setTitle("Edit Profile");
                } else {
                    setTitle("Create Profile");
                }
            }
        };

        getLoaderManagerInstance().initLoader(loaderId, null, profileLoader);

        Feature feature = getFeatures().get("profile");
        customFieldsView.setCustomFields(feature.getCustomFields(), getCurrentDesign().getColors());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The helper is created once the profile has loaded
        if (linkedInProfileHelper != null && linkedInProfileHelper.canImportLinkedInProfile()) {
            // Forwards the result to the LinkedIn SDK's session manager only when an import is
            // possible.
            LISessionManager.getInstance(this).onActivityResult(this, requestCode, resultCode, intent);
        }
    }

    void setupFieldDescriptors() {
        ProfileFeature feature = getFeatures().get("profile", ProfileFeature.class);

        // 21 is the largest count: one photo, two toggles and eighteen text fields when profiles
        // are both editable and hideable. With neither flag, the list holds only the private
        // messages toggle.
        fieldDescriptors = new ArrayList<>(21);
        if (feature.profilesEditable())
            fieldDescriptors.add(new EditPhotoFieldDescriptor("avatar_image_url", R.string.profile_photo, R.id.image_fields, 150));
        if (feature.profileHideable())
            fieldDescriptors.add(new EditToggleFieldDescriptor("display_profile", R.string.public_profile, R.string.show, R.string.hide, R.id.setting_fields));
        // Added unconditionally, so the list is never empty.
        fieldDescriptors.add(new EditToggleFieldDescriptor("private_messages", R.string.private_messages, R.string.on, R.string.off, R.id.setting_fields));
        if (feature.profilesEditable()) {
            // Each descriptor's last id names the container its field goes into: image_fields,
            // setting_fields or unlabeled_fields.
            fieldDescriptors.add(new EditTextFieldDescriptor("prefix_name", R.string.label_honorific, R.string.hint_prefix_name, R.id.unlabeled_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("first_name", R.string.hint_first_name, R.id.unlabeled_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("last_name", R.string.hint_last_name, R.id.unlabeled_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("organization", R.string.label_company, R.id.unlabeled_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("job_title", R.string.label_job_title, R.id.unlabeled_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("display_email", R.string.label_displayed_email, R.id.unlabeled_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("display_telephone", R.string.label_displayed_phone, R.id.unlabeled_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("website", R.string.label_website, R.string.hint_website_url, R.id.unlabeled_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("twitter", R.string.label_twitter, R.string.hint_username, R.id.unlabeled_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("facebook_username", R.string.label_facebook, R.string.hint_username, R.id.unlabeled_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("linked_in_url", R.string.label_linkedin, R.string.hint_website_url, R.id.unlabeled_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("display_street", R.string.label_displayed_street, R.id.unlabeled_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("display_street2", R.string.label_additional_address, R.id.unlabeled_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("display_city", R.string.hint_city, R.id.unlabeled_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("display_state", R.string.hint_state, R.string.hint_two_letters, R.id.unlabeled_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("display_zip", R.string.hint_zip, R.id.unlabeled_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("display_country", R.string.hint_country, R.id.unlabeled_fields));
            fieldDescriptors.add(new EditTextFieldDescriptor("biography_text", R.string.label_displayed_bio, R.id.unlabeled_fields, true));
        }
    }

    @Override
    public void onUploadProfile() {
        // The cast relies on prepareProfileParams returning a Record.
        AttendeeProfileMapping.Record record = (AttendeeProfileMapping.Record)prepareProfileParams(new AttendeeProfileMapping.Record());
        // An empty JSON string leaves custom_values unset. Otherwise Gson's getAsJsonObject throws
        // if the text is not a JSON object.
        if (!customFieldsView.getValuesAsJSON().isEmpty()) {
            record.custom_values = new JsonParser().parse(customFieldsView.getValuesAsJSON()).getAsJsonObject();
        }
        uploadProfile(record);
    }
}
