package com.zenmebex.android.activities;

import static com.zenmebex.android.MainActivityTest.idleUntil;
import static com.zenmebex.android.fragments.ContactListFragmentTest.serverRecords;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.services.GatheringSyncService;
import com.zenmebex.android.services.UserEntityUploadService;
import com.zenmebex.server.BackendServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersonCheckInActivityTest {
    BackendServer server;
    Application application;

    @Before
    public void signInAndSync() throws Exception {
        server = new BackendServer(new File("stubs/sample-data"));
        server.start(0);
        System.setProperty(AppConfiguration.URL_PROPERTY, server.getAppConfigurationUrl());
        application = (Application) RuntimeEnvironment.getApplication();
        AtomicBoolean loaded = new AtomicBoolean();
        application.reloadConfiguration(application, o -> loaded.set(true));
        idleUntil(loaded::get);
        application.setActiveGathering(application.getAppConfiguration().getGatherings().get(0));
        application.authenticated(application.getAPIEndpoint().authenticate(
                application.getAppConfiguration().getAuthenticationUri(), "ada@example.org", "summit-2026"));
        GatheringSyncService sync = Robolectric.buildService(GatheringSyncService.class,
                new Intent().putExtra("gathering_id", 5L)).create().startCommand(0, 1).get();
        idleUntil(() -> !sync.isSyncing());
    }

    @After
    public void stopServer() {
        System.clearProperty(AppConfiguration.URL_PROPERTY);
        server.stop();
    }

    static void scan(PersonCheckInActivity activity, String text) throws Exception {
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(activity.scanner)).barcodeResult(
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
    }

    static String snackbarText(PersonCheckInActivity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text != null ? text.getText().toString() : null;
    }

    @Test
    public void aKnownBadgeChecksInAndUploadsAndAnUnknownOneShowsTheError() throws Exception {
        PersonCheckInActivity activity = Robolectric.buildActivity(PersonCheckInActivity.class,
                new Intent().putExtra("event_id", 201L)).setup().get();
        idleUntil(() -> "Opening keynote".equals(((TextView) activity.findViewById(R.id.event_list_name)).getText().toString()));

        scan(activity, "ATT-103");
        idleUntil(() -> snackbarText(activity) != null);
        assertEquals("Scanned: Cyrus Mendez", snackbarText(activity));

        Intent upload = shadowOf(application).getNextStartedService();
        while (!upload.getComponent().getClassName().equals(UserEntityUploadService.class.getName())) {
            upload = shadowOf(application).getNextStartedService(); // binds and the sync come first
        }
        Robolectric.buildService(UserEntityUploadService.class, upload).create().startCommand(0, 1);
        String[] checkIns = new String[1];
        idleUntil(() -> {
            try {
                checkIns[0] = serverRecords(application, "check_ins");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return checkIns[0].contains("\"resource_id\":201");
        });
        assertTrue(checkIns[0], checkIns[0].contains("\"kind\":\"event\"") && checkIns[0].contains("\"resource_id\":201"));

        scan(activity, "NO-SUCH-BADGE");
        idleUntil(() -> "Error: Unknown badge id.".equals(snackbarText(activity)));
        assertEquals("Error: Unknown badge id.", snackbarText(activity));
    }
}
