/*
 * Contact card screen: a ContactLoader fills the field views under R.id.contact_fields from the
 * contact that "contact_uuid" names in the active gathering. The loader's result then also decides
 * on the QR code, which is shown only for the user's own contact. As a contacts feature screen it
 * allows users who are not signed in.
 */
package com.zenmebex.android.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.loader.content.Loader;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.zenmebex.android.R;
import com.zenmebex.android.data.loaders.ContactLoader;
import com.zenmebex.android.descriptors.EmailFieldDescriptor;
import com.zenmebex.android.descriptors.FieldDescriptor;
import com.zenmebex.android.descriptors.LabeledTextFieldDescriptor;
import com.zenmebex.android.descriptors.PhoneFieldDescriptor;
import com.zenmebex.android.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * The contact card the "contact_uuid" extra names. The user's own card shows its uuid as a QR code,
 * for someone else to scan.
 */
public class ContactActivity extends FeatureActivity {

    /**
     * Every descriptor puts its field into the same R.id.contact_fields container, in this order.
     */
    static final List<FieldDescriptor> FIELDS = Arrays.asList(
            new LabeledTextFieldDescriptor("full_name", R.string.contact_label_name, R.id.contact_fields, false),
            new LabeledTextFieldDescriptor("organization", R.string.contact_label_organization, R.id.contact_fields, false),
            new LabeledTextFieldDescriptor("job_title", R.string.contact_label_job_title, R.id.contact_fields, false),
            new PhoneFieldDescriptor("phone", R.string.contact_label_phone, R.id.contact_fields, true, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM),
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
        // The anonymous subclass keeps the loader's own display and adds the QR step, so each
        // load, including a reload after the data changes, recomputes the code.
        getLoaderManagerInstance().initLoader(generateLoaderId(), null, new ContactLoader(this, container, FIELDS,
                getActiveGathering().getId(), getIntent().getStringExtra("contact_uuid")) {
            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                super.onLoadFinished(loader, data);
                showBarCode(data);
            }
        });
    }

    void showBarCode(Cursor contact) {
        ImageView barCode = findViewById(R.id.contact_bar_code);
        // Hidden before the checks, so an empty cursor, someone else's card or a failed encoding
        // all leave no stale code on screen.
        barCode.setVisibility(View.GONE);
        // moveToFirst is false for an empty result; only a user_contact value of exactly 1 marks
        // the user's own card.
        if (contact.moveToFirst() && contact.getInt(contact.getColumnIndex("user_contact")) == 1) {
            try {
                String uuid = contact.getString(contact.getColumnIndex("uuid"));
                // Encoded as a 400 by 400 pixel bitmap of the uuid text.
                barCode.setImageBitmap(new BarcodeEncoder().encodeBitmap(uuid, BarcodeFormat.QR_CODE, 400, 400));
                barCode.setVisibility(View.VISIBLE);
            } catch (WriterException e) {
                // On failure the code stays hidden and only the stack trace is logged.
                Log.printStackTrace(e);
            }
        }
    }
}
