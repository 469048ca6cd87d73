/*
 * Tests badge scanning on the person check-in screen against the test backend. Each test signs in,
 * syncs, opens the screen for event 201 and passes decoded QR text straight to the scanner's
 * callback. The results are then read from three places: the snackbar, the upload service's write
 * to the server, and the local check-in table. Together these cover the path from a scan through
 * the local store to the server.
 */
package com.zenmebex.android.activities;

import static com.zenmebex.android.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.TestBackend;
import com.zenmebex.android.data.providers.CheckInProvider;
import com.zenmebex.android.services.UserEntityUploadService;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonCheckInActivityTest {
    @Rule public TestBackend backend = new TestBackend();
    Application application;

    /**
     * Runs before each test, so every scan meets a signed-in user whose gathering data has already
     * been synced.
     */
    @Before
    public void signInAndSync() throws Exception {
        application = backend.start();
        backend.activateSummit();
        backend.signIn();
        backend.sync();
    }

    /**
     * Reads BarcodeView's private callback field by reflection and calls it with a QR result, so
     * the activity handles the text as if the camera had decoded it. The raw bytes, result points
     * and source image are all null, so the handler can rely on the text alone.
     */
    static void scan(PersonCheckInActivity activity, String text) throws Exception {
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(activity.scanner)).barcodeResult(
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
    }

    /**
     * Returns null while no snackbar is on screen, which lets idleUntil poll until one appears.
     */
    static String snackbarText(PersonCheckInActivity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text != null ? text.getText().toString() : null;
    }

    @Test
    public void aKnownBadgeChecksInAndUploadsAndAnUnknownOneShowsTheError() throws Exception {
        PersonCheckInActivity activity = Robolectric.buildActivity(PersonCheckInActivity.class,
                new Intent().putExtra("event_id", 201L)).setup().get();
        // Waits until the event name has loaded, so the scan below meets a screen that knows its
        // event.
        idleUntil(() -> "Opening keynote".equals(((TextView) activity.findViewById(R.id.event_list_name)).getText().toString()));

        scan(activity, "ATT-103");
        idleUntil(() -> snackbarText(activity) != null);
        assertEquals("Scanned: Cyrus Mendez", snackbarText(activity));

        // Started services are queued in start order, and the loop drains entries until the upload
        // service's intent turns up. If that service never started, the queue runs dry and the
        // loop ends in an exception.
        Intent upload = shadowOf(application).getNextStartedService();
        while (!upload.getComponent().getClassName().equals(UserEntityUploadService.class.getName())) {
            upload = shadowOf(application).getNextStartedService(); // binds and the sync come first
        }
        // Robolectric does not run started services by itself, so the captured intent is run
        // through the upload service here.
        Robolectric.buildService(UserEntityUploadService.class, upload).create().startCommand(0, 1);
        // The second argument is a regular expression over the server's records; the (?s) flag
        // lets .* span line breaks.
        String checkIns = backend.serverRecords("check_ins", "(?s).*\"resource_id\":201.*");
        assertTrue(checkIns, checkIns.contains("\"kind\":\"event\"") && checkIns.contains("\"resource_id\":201"));

        // A second, unknown badge on the same screen must give an error message instead of a
        // check-in.
        scan(activity, "NO-SUCH-BADGE");
        idleUntil(() -> "Error: Unknown badge id.".equals(snackbarText(activity)));
        assertEquals("Error: Unknown badge id.", snackbarText(activity));
    }

    @Test
    public void aBadgeHeldInViewChecksInOnce() throws Exception {
        PersonCheckInActivity activity = Robolectric.buildActivity(PersonCheckInActivity.class,
                new Intent().putExtra("event_id", 201L)).setup().get();
        scan(activity, "ATT-103");
        scan(activity, "ATT-103"); // decoded again while it stays in view
        scan(activity, "NO-SUCH-BADGE");
        // The error for the last scan is taken as the sign that the two scans before it have been
        // handled.
        idleUntil(() -> "Error: Unknown badge id.".equals(snackbarText(activity)));
        // Exactly one row for attendee 103 means the repeated decode of the same badge added no
        // second check-in.
        try (Cursor checkIns = application.getContentResolver().query(CheckInProvider.getContentUri(application.getActiveGathering().getId()),
                null, "attendee_id = ?", new String[] {"103"}, null)) {
            assertEquals(1, checkIns.getCount());
        }
    }
}
