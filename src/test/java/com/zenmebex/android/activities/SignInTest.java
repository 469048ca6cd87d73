/*
 * Covers the account screens. These are password login, a login that completes while the screen is
 * stopped, OAuth through a browser redirect followed by device registration for notifications,
 * password reset, registration, and accepting the terms. Each test starts the backend with the
 * summit active and nobody signed in. Screens are driven by filling text boxes and clicking, and
 * idleUntil waits for the asynchronous answer before assertions on dialogs, result codes or the
 * application's authentication state.
 */
package com.zenmebex.android.activities;

import static com.zenmebex.android.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.TestBackend;
import com.zenmebex.android.util.NotificationsHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The sign-in jobs against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Rule public TestBackend backend = new TestBackend();
    Application application;

    @Before
    public void loadConfiguration() throws Exception {
        application = backend.start();
        backend.activateSummit();
    }

    /**
     * Fills both boxes and clicks, then returns without waiting, so callers must idle for the
     * outcome.
     */
    VisitorIdentificationActivity logIn(String email, String password) {
        VisitorIdentificationActivity activity = Robolectric.buildActivity(VisitorIdentificationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email_edit_text)).setText(email);
        ((EditText) activity.findViewById(R.id.password_edit_text)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    @Test
    public void aWrongPasswordShowsTheFailureAndTheRightOneSignsIn() throws Exception {
        logIn("ada@example.org", "wrong");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The failure appears as a dialog whose title comes from the appcompat alertTitle view.
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(application.getString(R.string.login_failed), title.getText().toString());
        assertFalse(application.isAuthenticated());

        VisitorIdentificationActivity activity = logIn("ada@example.org", "summit-2026");
        // A successful login finishes the screen with RESULT_OK.
        idleUntil(activity::isFinishing);
        assertTrue(application.isAuthenticated());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aLoginThatCompletesWhileTheScreenIsStoppedSignsIn() throws Exception {
        ActivityController<VisitorIdentificationActivity> controller = Robolectric.buildActivity(VisitorIdentificationActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.email_edit_text)).setText("ada@example.org");
        ((EditText) controller.get().findViewById(R.id.password_edit_text)).setText("summit-2026");
        controller.get().findViewById(R.id.login_button).performClick();
        // Pausing and stopping right after the click makes the server's answer arrive while the
        // screen is stopped; the sign-in must still be recorded.
        controller.pause().stop();
        idleUntil(application::isAuthenticated);
        assertTrue(application.isAuthenticated());

        // Once the screen is brought back it must finish with RESULT_OK, so the success is not
        // lost while stopped.
        controller.start().resume();
        idleUntil(controller.get()::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void anOAuthProviderSignsInThroughItsRedirectAndTheDeviceRegisters() throws Exception {
        VisitorIdentificationActivity activity = Robolectric.buildActivity(VisitorIdentificationActivity.class).setup().get();
        // Takes the first provider button inside the oauth_buttons container.
        Button provider = (Button) ((LinearLayout) activity.findViewById(R.id.oauth_buttons)).getChildAt(0);
        provider.performClick();
        // The click starts a browser activity. Its data is the authorize URI, whose redirect_uri
        // points back into the app.
        Uri authorize = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("zenmebex://oauth.login/apps/1698/providers/example", authorize.getQueryParameter("redirect_uri"));

        // the browser's part: the provider answers with a redirect into the app
        HttpURLConnection browser = (HttpURLConnection) new URL(authorize.toString()).openConnection();
        // Redirects are not followed, so the Location header carrying the app redirect can be
        // read.
        browser.setInstanceFollowRedirects(false);
        Uri redirect = Uri.parse(browser.getHeaderField("Location"));

        // The redirect is handed to a new screen instance as an ACTION_VIEW intent, the same way
        // the system delivers a link that opens the app.
        VisitorIdentificationActivity returned = Robolectric.buildActivity(VisitorIdentificationActivity.class,
                new Intent(Intent.ACTION_VIEW, redirect)).setup().get();
        idleUntil(returned::isFinishing);
        assertTrue(application.isAuthenticated());

        NotificationsHelper.register(application);
        // Registration finishes in the background, so the main looper is advanced and the thread
        // waits briefly before the token is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(500);
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // Deleting the registration for that token answers 200 only if the server had stored the
        // device, which proves the registration took place.
        try (Response response = application.getAPIEndpoint().delete(application.getAppConfiguration().getNotificationRegistrationUri(),
                new NotificationsHelper.RegistrationParams(token))) {
            assertEquals("the server knew the device", 200, response.code());
        }
    }

    @Test
    public void aPasswordRequestFailsForAnUnknownEmailAndClosesForAKnownOne() throws Exception {
        PasswordRequestActivity activity = Robolectric.buildActivity(PasswordRequestActivity.class).setup().get();
        TextView message = activity.findViewById(R.id.textview);
        ((EditText) activity.findViewById(R.id.email_edit_text)).setText("nobody@example.org");
        // The handler is called directly with a null view, so it must not depend on its argument.
        activity.onSendPassword(null);
        idleUntil(() -> message.getText().toString().equals(activity.getString(R.string.password_reset_failed)));
        assertEquals(activity.getString(R.string.password_reset_failed), message.getText().toString());

        ((EditText) activity.findViewById(R.id.email_edit_text)).setText("ada@example.org");
        activity.onSendPassword(null);
        idleUntil(() -> message.getText().toString().equals(activity.getString(R.string.password_reset_succeeded)));
        // Advances the main looper ten seconds so that a delayed finish after success can run.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPasswordRequestAnsweredWithAnEmptyBodyFails() throws Exception {
        // the devices path answers a POST with 201 and no body
        backend.restartWithConfiguration("/apps/1698/password_requests", "/apps/1698/devices");
        backend.signIn();
        PasswordRequestActivity activity = Robolectric.buildActivity(PasswordRequestActivity.class).setup().get();
        TextView message = activity.findViewById(R.id.textview);
        ((EditText) activity.findViewById(R.id.email_edit_text)).setText("ada@example.org");
        activity.onSendPassword(null);
        idleUntil(() -> message.getText().toString().equals(activity.getString(R.string.password_reset_failed)));
        assertEquals(activity.getString(R.string.password_reset_failed), message.getText().toString());
    }

    @Test
    public void registeringReturnsTheEmailToTheLogin() throws Exception {
        // The registration screen gets gathering 5 through the gathering_id extra.
        Intent intent = new Intent().putExtra("gathering_id", 5L);
        LoginRegistrationActivity activity = Robolectric.buildActivity(LoginRegistrationActivity.class, intent).setup().get();
        TextView message = activity.findViewById(R.id.textview);
        ((EditText) activity.findViewById(R.id.email_edit_text)).setText("ada@example.org");
        ((EditText) activity.findViewById(R.id.password_edit_text)).setText("secret");
        activity.findViewById(R.id.register_button).performClick();
        idleUntil(() -> message.getText().length() > 0);
        assertEquals("an existing account is refused", activity.getString(R.string.registration_failed), message.getText().toString());

        ((EditText) activity.findViewById(R.id.email_edit_text)).setText("grace@example.org");
        activity.findViewById(R.id.register_button).performClick();
        idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The new email is returned in the registered_email extra for the caller.
        assertEquals("grace@example.org", shadowOf(activity).getResultIntent().getStringExtra("registered_email"));
    }

    @Test
    public void acceptingTheTermsOpensTheStart() throws Exception {
        TermsOfServiceActivity activity = Robolectric.buildActivity(TermsOfServiceActivity.class).setup().get();
        TextView terms = activity.findViewById(R.id.terms_text_view);
        idleUntil(() -> terms.getText().length() > 0);
        assertTrue(terms.getText().toString().startsWith("By using"));

        // Accepting stores has_accepted_terms and starts MainActivity at once, with no idling
        // needed.
        activity.onAccept(null);
        assertTrue(application.getPreferences().getBoolean("has_accepted_terms", false));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void termsThatAreNotTheTermsJsonGiveNoText() throws Exception {
        // Restarts the server on a copy of the sample data, so this test can overwrite the terms
        // file without changing the shared files.
        backend.server.stop();
        Path data = backend.sampleDataCopy();
        backend.start(data);
        backend.activateSummit();
        // The first body is JSON null and the second is a JSON string holding HTML; neither is the
        // expected terms object.
        for (String body : new String[] {"null", "\"<html>Service unavailable</html>\""}) {
            Files.writeString(data.resolve("terms_of_service.json"), body);
            // Only create runs and the fetcher is called directly on the test thread, so its
            // return value can be checked at once.
            TermsOfServiceActivity activity = Robolectric.buildActivity(TermsOfServiceActivity.class).create().get();
            assertNull(body, activity.new TermsFetcher().doInBackground());
        }
    }
}
