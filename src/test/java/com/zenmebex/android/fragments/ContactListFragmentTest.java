/*
 * Drives the contact list screen under Robolectric against a TestBackend that is started, has its
 * summit activated and a user signed in before every test. One test syncs, checks the list rows,
 * opens a card and runs the upload service. It then edits the stored example card and checks that
 * the second upload replaces the record instead of duplicating it, both on the server and in the
 * local table. The other test opens the user's own card and decodes its QR image with ZXing. Both
 * tests wait on asynchronous loading with idleUntil rather than fixed sleeps.
 */
package com.zenmebex.android.fragments;

import static com.zenmebex.android.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.TestBackend;
import com.zenmebex.android.activities.ContactActivity;
import com.zenmebex.android.activities.ContactListActivity;
import com.zenmebex.android.data.providers.ContactProvider;
import com.zenmebex.android.services.UserEntityUploadService;
import com.zenmebex.android.util.DateFormats;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactListFragmentTest {
    /**
     * The rule owns the backend for each test, and the Application returned by start is kept so
     * later steps can use its content resolver and active gathering.
     */
    @Rule public TestBackend backend = new TestBackend();
    Application application;

    @Before
    public void signIn() throws Exception {
        application = backend.start();
        backend.activateSummit();
        backend.signIn();
    }

    @Test
    public void showsTheExampleAndTheProfileCardsAndUploadsThem() throws Exception {
        // Unlike the QR test, this one syncs first, so the later uploads and the contacts reload
        // run against synced data.
        backend.sync();

        ContactListActivity activity = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // The adapter is set only once loading finishes, so the test waits for it to exist and
        // hold exactly two rows before touching the list.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Robolectric does not lay out ListView children by itself; populateItems creates them so
        // getChildAt returns real rows.
        shadowOf(list).populateItems();
        assertEquals("Ada Quill", ((TextView) list.getChildAt(0).findViewById(R.id.contact_name)).getText().toString());
        assertEquals("Example Card", ((TextView) list.getChildAt(1).findViewById(R.id.contact_name)).getText().toString());

        // The click only records a start intent on the shadow activity, so the ContactActivity is
        // built from that intent by hand.
        shadowOf(list).performItemClick(1);
        ContactActivity card = Robolectric.buildActivity(ContactActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewGroup fields = card.findViewById(R.id.contact_fields);
        // Field rows are added after the card's data loads, so the first child is awaited before
        // it is read.
        idleUntil(() -> fields.getChildCount() > 0);
        assertEquals("Example Card", ((TextView) ((ViewGroup) fields.getChildAt(0)).getChildAt(0)).getText().toString());

        // The pattern accepts both orders of the two names, because the test does not fix the
        // order of records on the server.
        String records = uploadUntilServerContacts("(?s).*Example.*Quill.*|(?s).*Quill.*Example.*");
        assertTrue(records, records.contains("\"first_name\":\"Example\"") && records.contains("\"last_name\":\"Quill\""));

        // the card edited and uploaded again takes the place of the stored one, on the server and in the list
        ContentValues edit = new ContentValues();
        // Setting dirty_at to the current time in the server's format is what puts the edited row
        // into the next upload.
        edit.put("phone", "800-CHANGED");
        edit.put("dirty_at", DateFormats.getServerFormat().format(new Date()));
        application.getContentResolver().update(ContactProvider.getContentUri(5), edit, "first_name = ?", new String[] { "Example" });
        records = uploadUntilServerContacts("(?s).*800-CHANGED.*");
        // Splitting with limit -1 keeps trailing pieces, so n matches give n+1 pieces; one record
        // gives 2 - 1 = 1, while a duplicate would give 2.
        assertEquals(records, 1, records.split("\"first_name\":\"Example\"", -1).length - 1);
        // Reloading the contacts resource explicitly brings the local table in line with the
        // server before its rows are counted.
        application.getActiveGathering().getConfiguration().getResourceDependency("contacts").load(application, application.getResources());
        try (Cursor cards = application.getContentResolver().query(ContactProvider.getContentUri(5), null, null, null, null)) {
            // Two rows, the own card and the example, show that the edited card replaced its
            // stored row instead of adding a third.
            assertEquals(2, cards.getCount());
        }
    }

    /** Runs the upload and waits until it has finished, its reload of the contacts included; returns the server's contacts. */
    String uploadUntilServerContacts(String expected) throws Exception {
        UserEntityUploadService service = Robolectric.buildService(UserEntityUploadService.class).create().startCommand(0, 1).get();
        // The executor is not visible from this package, so reflection is used to read it.
        Field executor = UserEntityUploadService.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ThreadPoolExecutor uploads = (ThreadPoolExecutor) executor.get(service);
        // A fresh service is built on every call, so its completed count starts at zero, and one
        // finished task marks this upload as done.
        idleUntil(() -> uploads.getCompletedTaskCount() == 1);
        return backend.serverRecords("contacts", expected);
    }

    @Test
    public void theOwnCardShowsItsUuidAsAQrCode() throws Exception {
        ContactListActivity activity = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // As in the other test, the list is read only after the adapter holds both cards.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(0); // the user's own card sorts first
        // The intent is kept because its contact_uuid extra is the text the QR code must carry.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        ContactActivity card = Robolectric.buildActivity(ContactActivity.class, opened).setup().get();
        ImageView barCode = card.findViewById(R.id.contact_bar_code);
        // The bar code view becomes visible only once its image is set, so visibility is the
        // signal to wait for.
        idleUntil(() -> barCode.getVisibility() == View.VISIBLE);

        Bitmap bitmap = ((BitmapDrawable) barCode.getDrawable()).getBitmap();
        // Pixels are copied as packed ARGB ints, with the stride equal to the width, which is the
        // layout RGBLuminanceSource reads.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // HybridBinarizer turns the luminance into a black and white matrix for QRCodeReader, and
        // the decoded text must equal the uuid on the intent.
        assertEquals(opened.getStringExtra("contact_uuid"),
                new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }
}
