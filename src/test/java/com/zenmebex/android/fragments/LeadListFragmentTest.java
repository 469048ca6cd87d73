/*
 * Exercises the lead list screen after switching on the leads feature in a copy of the sample
 * data, then starting, activating and signing in on that copy. Scans are simulated by calling the
 * BarcodeView's private callback with a QR result. Rows are deleted through the slide-open menu,
 * and uploads run by replaying the upload intent the app itself started. The tests check three
 * things: a scan becomes one pending lead that uploads, gains a server id and name on reload, and
 * is then deleted on the server; repeated decodes of one code add a single lead; and a lead
 * deleted before any upload never reaches the server.
 */
package com.zenmebex.android.fragments;

import static com.zenmebex.android.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.yydcdut.sdlv.SlideAndDragListView;
import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.TestBackend;
import com.zenmebex.android.activities.LeadActivity;
import com.zenmebex.android.activities.LeadListActivity;
import com.zenmebex.android.data.providers.LeadProvider;
import com.zenmebex.android.services.UserEntityUploadService;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeadListFragmentTest {
    @Rule public TestBackend backend = new TestBackend();
    Application application;

    /** The sample data, with the leads feature switched on. */
    @Before
    public void signIn() throws Exception {
        Path data = backend.sampleDataCopy();
        Path configuration = data.resolve("app_configuration.json");
        // The plain text replacement only matches the entry with exactly this spacing; formatted
        // any other way, the feature stays off.
        Files.write(configuration, new String(Files.readAllBytes(configuration), "UTF-8")
                .replace("\"label\": \"Leads\", \"enabled\": false", "\"label\": \"Leads\", \"enabled\": true").getBytes("UTF-8"));
        application = backend.start(data);
        backend.activateSummit();
        backend.signIn();
    }

    /** Runs the upload the app scheduled, as the host would. */
    void upload() {
        // The shadow keeps started services in order and each call removes one, so the other
        // intents, such as binds, are consumed until the upload intent appears.
        Intent upload = shadowOf(application).getNextStartedService();
        while (!upload.getComponent().getClassName().equals(UserEntityUploadService.class.getName())) {
            upload = shadowOf(application).getNextStartedService(); // binds come first
        }
        // Replaying the app's own intent hands the service whatever extras the app put on it.
        Robolectric.buildService(UserEntityUploadService.class, upload).create().startCommand(0, 1);
    }

    /** Runs the upload and waits for the server's leads. */
    void uploadUntilServerLeads(String expected) throws Exception {
        upload();
        String leads = backend.serverRecords("leads", expected);
        // The leads JSON is the failure message, and matches requires the whole text to fit the
        // pattern.
        assertTrue(leads, leads.matches(expected));
    }

    /** Scans the code on the lead screen; returns its list once it shows the scanner header and the lead. */
    SlideAndDragListView scan(LeadListFragment fragment, String code) throws Exception {
        // The private callback is read by reflection so a decoded result can be delivered without
        // a camera.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(fragment.barcodeView)).barcodeResult(
                new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
        SlideAndDragListView list = (SlideAndDragListView) fragment.getListView();
        // Position 0 is the scanner header, so a count of 2 means the lead's row has arrived.
        idleUntil(() -> list.getCount() == 2); // the scanner header and the lead
        shadowOf(list).populateItems();
        return list;
    }

    /** Slides the lead's row open and taps its delete button. */
    static void delete(SlideAndDragListView list) throws Exception {
        // Row 1 is the lead below the header, and the assertion fails if it cannot be slid open.
        assertTrue(list.slideOpen(1, -1));
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        ((ViewGroup) row.getChildAt(row.getChildCount() - 1)).getChildAt(0).performClick();
        // A count of 1 leaves only the scanner header.
        idleUntil(() -> list.getCount() == 1);
        assertEquals(1, list.getCount());
    }

    LeadListFragment leadList() {
        LeadListActivity activity = Robolectric.buildActivity(LeadListActivity.class).setup().get();
        // The fragment is looked up by its id once the activity's setup has created it.
        return (LeadListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.lead_list_fragment);
    }

    @Test
    public void aScannedCodeBecomesAPendingLeadThatUploadsAndIsDeleted() throws Exception {
        LeadListFragment fragment = leadList();
        SlideAndDragListView list = scan(fragment, "ATT-103");
        // Before any upload the lead has no name from the server, so its row shows the pending
        // label.
        assertEquals("Pending", ((TextView) list.getChildAt(1).findViewById(R.id.lead_name)).getText().toString());
        shadowOf(list).performItemClick(1);
        LeadActivity lead = Robolectric.buildActivity(LeadActivity.class, shadowOf(fragment.getActivity()).getNextStartedActivity()).setup().get();
        idleUntil(() -> "Pending".equals(String.valueOf(lead.getTitle())));
        assertEquals("Pending", lead.getTitle().toString());

        // The pattern accepts any server payload that contains a lead with the scanned code.
        uploadUntilServerLeads("(?s).*\"lead_code\":\"ATT-103\".*");

        // the reload after the upload gives the lead its server id, which the delete sends, and the scanned attendee's name
        idleUntil(() -> fragment.adapter.getCursor() != null && fragment.adapter.getCursor().moveToFirst()
                && !fragment.adapter.getCursor().isNull(0));
        // The reload replaced the cursor, so the rows must be created again before they are read.
        shadowOf(list).populateItems();
        assertEquals("Cyrus Mendez", ((TextView) list.getChildAt(1).findViewById(R.id.lead_name)).getText().toString());
        delete(list);

        // This pattern matches an empty JSON array with any inner whitespace, meaning no leads
        // remain on the server.
        uploadUntilServerLeads("\\[\\s*]");
    }

    int leads(String code) {
        // Counts the local rows of the active gathering that hold this code, and returns 0 when
        // there are none.
        try (Cursor cursor = application.getContentResolver().query(LeadProvider.getContentUri(application.getActiveGathering().getId()),
                null, "lead_code = ?", new String[] {code}, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void aCodeHeldInViewAddsOneLead() throws Exception {
        LeadListFragment fragment = leadList();
        scan(fragment, "ATT-103");
        scan(fragment, "ATT-103"); // decoded again while it stays in view
        scan(fragment, "LEAD-7");
        // Waiting for the third, different code shows that the earlier scans have all been
        // handled, so the count for the repeated code is final.
        idleUntil(() -> leads("LEAD-7") == 1);
        assertEquals(1, leads("ATT-103"));
    }

    @Test
    public void aLeadDeletedBeforeItsUploadNeverReachesTheServer() throws Exception {
        // The lead is deleted while it exists only on the device, before any upload has run.
        SlideAndDragListView list = scan(leadList(), "LEAD-7");
        delete(list);

        upload();
        // the upload's reload leaves no lead on the device
        Uri leads = LeadProvider.getContentUri(application.getActiveGathering().getId());
        idleUntil(() -> {
            try (Cursor cursor = application.getContentResolver().query(leads, null, null, null, null)) {
                return cursor.getCount() == 0;
            }
        });
        // The list still shows only the scanner header after the reload.
        assertEquals(1, list.getCount());
        assertTrue(backend.serverRecords("leads", "\\[\\s*]").matches("\\[\\s*]"));
    }
}
