package com.zenmebex.android.fragments;

import static com.zenmebex.android.TestBackend.idleUntil;
import static com.zenmebex.android.fragments.ContactListFragmentTest.serverRecords;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
        Files.write(configuration, new String(Files.readAllBytes(configuration), "UTF-8")
                .replace("\"label\": \"Leads\", \"enabled\": false", "\"label\": \"Leads\", \"enabled\": true").getBytes("UTF-8"));
        application = backend.start(data);
        backend.activateSummit();
        backend.signIn();
    }

    /** Runs the upload the app scheduled, as the host would, and waits for the server's leads. */
    void uploadUntilServerLeads(String expected) throws Exception {
        Intent upload = shadowOf(application).getNextStartedService();
        while (!upload.getComponent().getClassName().equals(UserEntityUploadService.class.getName())) {
            upload = shadowOf(application).getNextStartedService(); // binds come first
        }
        Robolectric.buildService(UserEntityUploadService.class, upload).create().startCommand(0, 1);
        String[] leads = new String[1];
        idleUntil(() -> {
            try {
                leads[0] = serverRecords(application, "leads");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return leads[0].matches(expected);
        });
        assertTrue(leads[0], leads[0].matches(expected));
    }

    @Test
    public void aScannedCodeBecomesAPendingLeadThatUploadsAndIsDeleted() throws Exception {
        LeadListActivity activity = Robolectric.buildActivity(LeadListActivity.class).setup().get();
        LeadListFragment fragment = (LeadListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.lead_list_fragment);
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(fragment.barcodeView)).barcodeResult(
                new BarcodeResult(new Result("ATT-103", null, null, BarcodeFormat.QR_CODE), null));

        SlideAndDragListView list = (SlideAndDragListView) fragment.getListView();
        idleUntil(() -> list.getCount() == 2); // the scanner header and the lead
        shadowOf(list).populateItems();
        assertEquals("Pending", ((TextView) list.getChildAt(1).findViewById(R.id.lead_name)).getText().toString());
        shadowOf(list).performItemClick(1);
        LeadActivity lead = Robolectric.buildActivity(LeadActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idleUntil(() -> "Pending".equals(String.valueOf(lead.getTitle())));
        assertEquals("Pending", lead.getTitle().toString());

        uploadUntilServerLeads("(?s).*\"lead_code\":\"ATT-103\".*");

        // the reload after the upload gives the lead its server id, which the delete sends, and the scanned attendee's name
        idleUntil(() -> fragment.adapter.getCursor() != null && fragment.adapter.getCursor().moveToFirst()
                && !fragment.adapter.getCursor().isNull(0));
        shadowOf(list).populateItems();
        assertEquals("Cyrus Mendez", ((TextView) list.getChildAt(1).findViewById(R.id.lead_name)).getText().toString());
        assertTrue(list.slideOpen(1, -1));
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        ((ViewGroup) row.getChildAt(row.getChildCount() - 1)).getChildAt(0).performClick();
        idleUntil(() -> list.getCount() == 1);
        assertEquals(1, list.getCount());

        uploadUntilServerLeads("\\[\\s*]");
    }
}
