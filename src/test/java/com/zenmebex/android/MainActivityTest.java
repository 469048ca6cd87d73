/*
 * Drives the start screen against the test backend: the terms gate on first launch, which
 * gathering becomes active and is synced, menu taps that open features, the menu rebuilt after
 * sign-in, and a gathering locked by a code. Each test gets a fresh server and app from the
 * TestBackend rule. startWithTermsAccepted is the common entry: it skips the terms and waits for
 * the menu. unlock drives the code dialog.
 */
package com.zenmebex.android;

import static com.zenmebex.android.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenmebex.android.activities.MainActivity;
import com.zenmebex.android.activities.MapListActivity;
import com.zenmebex.android.activities.TermsOfServiceActivity;
import com.zenmebex.android.services.GatheringSyncService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule public TestBackend backend = new TestBackend();
    Application application;
    ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        // The server starts before any activity is built, so the configuration URL property
        // already names this test's server.
        application = backend.start();
    }

    MainActivity startWithTermsAccepted() throws InterruptedException {
        // The flag is committed before the activity is built because the start screen checks it on
        // create; without it, the screen finishes and opens the terms instead.
        application.getPreferences().put("has_accepted_terms", true).commit();
        MainActivity activity = (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
        ListView menu = activity.findViewById(R.id.menu_list);
        // The adapter appears only after the configuration has loaded, so later lookups by label
        // have rows to search.
        idleUntil(() -> menu.getAdapter() != null);
        return activity;
    }

    static int position(ListView menu, String label) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Items are compared with equals, so a label must match an item exactly; a missing
            // label throws, so a bare call also asserts that the entry exists.
            if (label.equals(menu.getAdapter().getItem(i))) return i;
        }
        throw new AssertionError(label + " is not in the menu");
    }

    @Test
    public void termsComeFirstUntilAccepted() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The start screen finishes itself when it redirects to the terms, so finishing shows that
        // the redirect has been issued.
        idleUntil(activity::isFinishing);

        // The redirect is read from the application's record of started activities.
        Intent next = shadowOf(application).getNextStartedActivity();
        assertEquals(TermsOfServiceActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void activatesTheOpenGatheringSyncsItAndOpensItsFeatures() throws Exception {
        MainActivity activity = startWithTermsAccepted();

        assertEquals("Sample Summit 2026", ((TextView) activity.findViewById(R.id.status_text)).getText().toString());
        // The open gathering, id 5, becomes active with no choice by the user.
        assertEquals(5, application.getActiveGathering().getId());
        // Bind requests are also recorded as started-service intents, without gathering_id, so the
        // loop skips them until it reaches the real sync start.
        Intent sync = shadowOf(application).getNextStartedService();
        while (!sync.hasExtra("gathering_id")) sync = shadowOf(application).getNextStartedService(); // binds come first
        assertEquals(GatheringSyncService.class.getName(), sync.getComponent().getClassName());
        assertEquals(5, sync.getLongExtra("gathering_id", 0));

        ListView menu = activity.findViewById(R.id.menu_list);
        shadowOf(menu).performItemClick(position(menu, "Maps"));
        // feature_id carries the tapped entry's feature; in the sample configuration, Maps has id
        // 15.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(15, opened.getLongExtra("feature_id", 0));
    }

    @Test
    public void theStartShownAgainAfterASignInNoLongerOffersTheLogin() throws Exception {
        MainActivity activity = startWithTermsAccepted();
        ListView menu = activity.findViewById(R.id.menu_list);
        String login = activity.getString(R.string.label_login);
        // Checks that the login entry is offered before sign-in, because position throws if it is
        // not.
        position(menu, login);

        // Stopping before the sign-in and restarting after it is like leaving the app and coming
        // back, so the menu must be rebuilt on restart to pass.
        controller.pause().stop();
        backend.signIn();
        controller.restart().resume();
        // The loop passes only if no entry equals the login label.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) assertFalse(login.equals(menu.getAdapter().getItem(i)));
    }

    @Test
    public void aLockedGatheringOpensOnlyWithItsCode() throws Exception {
        MainActivity activity = startWithTermsAccepted();
        ListView menu = activity.findViewById(R.id.menu_list);

        unlock(menu, "WRONG");
        // The wrong code is rejected with a toast, and the open gathering must stay active.
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.unlock_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(5, application.getActiveGathering().getId());

        unlock(menu, "PARTNER26");
        // idleUntil does not fail on its own after 60 s, so the assertions that follow are what
        // catch a gathering that never switched.
        idleUntil(() -> application.getActiveGathering().getId() == 6);
        assertEquals(6, application.getActiveGathering().getId());
        assertTrue(application.getActiveGathering().isAccessible());
    }

    static void unlock(ListView menu, String code) {
        shadowOf(menu).performItemClick(position(menu, "Partner Day 2026"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's custom view sits inside appcompat's custom frame, and that frame's first
        // child is taken as the code field.
        ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(code);
        // The positive button submits the typed code.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
