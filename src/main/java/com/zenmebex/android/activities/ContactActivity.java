package com.zenmebex.android.activities;

import android.os.Bundle;
import android.view.ViewGroup;

import com.zenmebex.android.R;
import com.zenmebex.android.data.loaders.ContactLoader;
import com.zenmebex.android.descriptors.EmailFieldDescriptor;
import com.zenmebex.android.descriptors.FieldDescriptor;
import com.zenmebex.android.descriptors.LabeledTextFieldDescriptor;
import com.zenmebex.android.descriptors.PhoneFieldDescriptor;

import java.util.Arrays;
import java.util.List;

/**
 * The contact card the "contact_uuid" extra names.
 */
public class ContactActivity extends FeatureActivity {

    static final List<FieldDescriptor> FIELDS = Arrays.asList(
            new LabeledTextFieldDescriptor("full_name", R.string.contact_label_name, R.id.contact_fields, false),
            new LabeledTextFieldDescriptor("organization", R.string.contact_label_organization, R.id.contact_fields, false),
            new LabeledTextFieldDescriptor("job_title", R.string.contact_label_job_title, R.id.contact_fields, false),
            new PhoneFieldDescriptor("phone", R.string.contact_label_phone, R.id.contact_fields, true, 0),
            new EmailFieldDescriptor("email", R.string.contact_label_email, R.id.contact_fields, true),
            new LabeledTextFieldDescriptor("note", R.string.contact_label_note, R.id.contact_fields, true));

    public ContactActivity() {
        super("contacts", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_view);
        ViewGroup container = findViewById(R.id.contact_view);
        getLoaderManagerInstance().initLoader(generateLoaderId(), null, new ContactLoader(this, container, FIELDS,
                getActiveGathering().getId(), getIntent().getStringExtra("contact_uuid")));
    }
}
