/*
 * Drives the profile screens against the test backend. A test signs in as an account that has a
 * server profile or one that has none, loads the attendee_profile resource into the local
 * provider, then checks what ProfileActivity shows and what the editor saves. Helpers collect view
 * texts, pick edit boxes by position and read the stored profile row back. The LinkedIn import
 * gets a canned API answer through APIHelper, which forgetResponses clears after every test so it
 * cannot leak into the next one.
 */
package com.zenmebex.android.activities;

import static com.zenmebex.android.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.linkedin.platform.APIHelper;
import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.TestBackend;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.AttendeeProfileProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The user's profile: shown as synced, edited and saved to the server, imported from LinkedIn. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Rule public TestBackend backend = new TestBackend();
    Application application;
    /**
     * Set by activateSummit; loadProfile reaches the profile resource through it.
     */
    Gathering gathering;

    /** Signs in to the sample summit, as Ada, who has a profile on the server, or Bea, who has none, and syncs the profile. */
    void signInAndSync(boolean asAda) throws Exception {
        application = backend.start();
        gathering = backend.activateSummit();
        // signIn() with no arguments uses the account that has a profile; the explicit credentials
        // select the one without.
        if (asAda) backend.signIn(); else backend.signIn("bea@example.org", "harbor-2026");
        loadProfile();
    }

    /**
     * Fills the local profile table from the server. Tests call it again after each sign-in so
     * that the table reflects the current account.
     */
    void loadProfile() {
        gathering.getConfiguration().getResourceDependency("attendee_profile").load(application, application.getResources());
    }

    @After
    public void forgetResponses() {
        // Clears the canned LinkedIn answer after each test.
        APIHelper.setResponseData(null);
    }

    /**
     * Depth-first walk that collects the text of each view matching type, parents before children.
     * Because it uses isInstance, passing TextView.class also picks up subclasses such as
     * EditText.
     */
    static List<String> texts(View view, Class<? extends TextView> type) {
        List<String> texts = new ArrayList<>();
        if (type.isInstance(view)) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i), type));
        }
        return texts;
    }

    /** The edit screen's text boxes in descriptor order: prefix, first and last name, organization, job title... */
    static EditText textBox(android.app.Activity editor, int index) {
        // The index counts only EditText children, so labels between them are skipped.
        ViewGroup fields = editor.findViewById(R.id.unlabeled_fields);
        for (int i = 0; i < fields.getChildCount(); i++) {
            // Post-decrement compares before it decrements: index 0 matches the first EditText,
            // and index 2 matches the third.
            if (fields.getChildAt(i) instanceof EditText && index-- == 0) return (EditText) fields.getChildAt(i);
        }
        throw new AssertionError("no such text box");
    }

    String storedProfile(String column) {
        // Always reads gathering 5's profile table. An empty cursor and a null column both come
        // back as null.
        try (Cursor cursor = application.getContentResolver().query(AttendeeProfileProvider.getContentUri(5), null, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column)) : null;
        }
    }

    @Test
    public void theProfileScreenShowsTheSyncedProfile() throws Exception {
        signInAndSync(true);
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        View fields = activity.findViewById(R.id.unlabeled_fields);
        // The fields turning visible marks the end of loading.
        idleUntil(() -> fields.getVisibility() == View.VISIBLE);

        List<String> shown = texts(fields, TextView.class);
        assertTrue(shown.toString(), shown.contains("Ada Quill") && shown.contains("Northwind Labs") && shown.contains("Engineer"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.profile_image).getVisibility());
    }

    @Test
    public void aSecondAccountCreatesItsOwnProfileWhichShowsAsSavedAndLeavesTheFirstOnesAlone() throws Exception {
        // No sign-in happens here, so loading the profile must leave no row at all.
        application = backend.start();
        gathering = backend.activateSummit();
        loadProfile();
        assertNull("a signed-out visitor has no profile", storedProfile("full_name"));
        backend.signIn("bea@example.org", "harbor-2026");
        loadProfile();
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        View avatar = profile.get().findViewById(R.id.profile_image);
        // With no profile row for this account, the avatar stays hidden.
        idleUntil(() -> avatar.getVisibility() == View.GONE);
        assertEquals(View.GONE, avatar.getVisibility());

        AttendeeProfileEditActivity editor = Robolectric.buildActivity(AttendeeProfileEditActivity.class).setup().get();
        // The "Create Profile" title shows that the editor opened in create mode, since this
        // account has no profile yet.
        idleUntil(() -> "Create Profile".contentEquals(editor.getTitle()));
        // Boxes 1 to 3 are the first name, last name and organization; the values in 13 and 15
        // later show together as "Boston, 02110", and 17 is the biography.
        textBox(editor, 1).setText("Grace");
        textBox(editor, 2).setText("Harbor");
        textBox(editor, 3).setText("Harbor Works");
        textBox(editor, 13).setText("Boston");
        textBox(editor, 15).setText("02110");
        // The angle brackets check that plain biography text is escaped rather than read as
        // markup.
        textBox(editor, 17).setText("Builds <bridges>.");
        shadowOf(editor).clickMenuItem(R.id.action_save_profile);
        // The editor finishes only after the save has gone through.
        idleUntil(editor::isFinishing);

        assertTrue(editor.isFinishing());
        assertEquals("the server stored it and the sync brought it back", "Harbor Works", storedProfile("organization"));
        // The stored HTML wraps the text in a paragraph and escapes the brackets.
        assertEquals("<p>Builds &lt;bridges&gt;.</p>", storedProfile("biography_html"));
        // Pausing and resuming makes the profile screen show the newly synced row.
        profile.pause().resume();
        View fields = profile.get().findViewById(R.id.unlabeled_fields);
        idleUntil(() -> texts(fields, TextView.class).contains("Grace Harbor"));
        assertTrue(texts(fields, TextView.class).toString(), texts(fields, TextView.class).containsAll(Arrays.asList("Grace Harbor", "Boston, 02110")));
        WebView biography = profile.get().findViewById(R.id.html_biography);
        assertTrue(shadowOf(biography).getLastLoadDataWithBaseURL().data.contains("Builds &lt;bridges&gt;."));

        // a biography removed in the editor is no longer shown
        AttendeeProfileEditActivity again = Robolectric.buildActivity(AttendeeProfileEditActivity.class).setup().get();
        // Waits until the editor holds the saved biography before clearing it; otherwise a late
        // load could refill the box after setText.
        idleUntil(() -> "Builds <bridges>.".equals(textBox(again, 17).getText().toString()));
        textBox(again, 17).setText("");
        shadowOf(again).clickMenuItem(R.id.action_save_profile);
        // An emptied biography is stored as null, not as empty HTML.
        idleUntil(() -> storedProfile("biography_html") == null);
        profile.pause().resume();
        idleUntil(() -> !shadowOf(biography).getLastLoadDataWithBaseURL().data.contains("bridges"));
        assertFalse(shadowOf(biography).getLastLoadDataWithBaseURL().data.contains("bridges"));

        // Switching back to the first account and reloading gives back its own organization, which
        // shows the second account's save left it untouched.
        backend.signIn();
        loadProfile();
        assertEquals("Northwind Labs", storedProfile("organization"));
    }

    /** Opens the editor with the LinkedIn answer given, and taps import and then the dialog's button. */
    AttendeeProfileEditActivity importFromLinkedIn(int button) throws InterruptedException {
        // The canned answer holds a public profile link, a summary, a picture served by the test
        // server and one position. The tests expect these to reach linked_in_url, biography_text,
        // the job title and the organization.
        APIHelper.setResponseData("{\"publicProfileUrl\": \"https://www.linkedin.com/in/ada\", \"summary\": \"Sync engines at scale.\","
                + " \"pictureUrl\": \"" + backend.server.getBaseUrl() + "/apps/1698/files/none.jpg\","
                + " \"positions\": {\"values\": [{\"title\": \"Architect\", \"company\": {\"name\": \"Harbor Works\"}}]}}");
        AttendeeProfileEditActivity editor = Robolectric.buildActivity(AttendeeProfileEditActivity.class).setup().get();
        View importButton = editor.findViewById(R.id.import_linked_in);
        // The import button becomes visible only after the editor has loaded.
        idleUntil(() -> importButton.getVisibility() == View.VISIBLE);
        importButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        return editor;
    }

    @Test
    public void theLinkedInImportOverwritesTheProfileFields() throws Exception {
        signInAndSync(true);
        // With an existing profile the negative button is tapped, and the imported values still
        // land in the boxes.
        AttendeeProfileEditActivity editor = importFromLinkedIn(AlertDialog.BUTTON_NEGATIVE);
        idleUntil(() -> "Architect".equals(textBox(editor, 4).getText().toString()));

        assertEquals("Harbor Works", textBox(editor, 3).getText().toString());
        assertEquals("Architect", textBox(editor, 4).getText().toString());
        // These two are checked in the stored row rather than in the boxes, so the import writes
        // them without a save.
        assertEquals("https://www.linkedin.com/in/ada", storedProfile("linked_in_url"));
        assertEquals("Sync engines at scale.", storedProfile("biography_text"));
    }

    @Test
    public void withNoProfileTheLinkedInImportCreatesOne() throws Exception {
        signInAndSync(false);
        // With no profile the positive button is tapped. The values then come back only after the
        // server has stored them and a sync has returned them.
        importFromLinkedIn(AlertDialog.BUTTON_POSITIVE);
        idleUntil(() -> storedProfile("organization") != null);

        assertEquals("the server stored it and the sync brought it back", "Harbor Works", storedProfile("organization"));
        assertEquals("Architect", storedProfile("job_title"));
        assertEquals("https://www.linkedin.com/in/ada", storedProfile("linked_in_url"));
    }

    @Test
    public void theAvatarShowsOnceAProfileThatArrivesLateHasLoaded() throws Exception {
        application = backend.start();
        gathering = backend.activateSummit();
        backend.signIn();
        // The profile is not loaded before the screen opens, so the screen starts with no row.
        View avatar = Robolectric.buildActivity(ProfileActivity.class).setup().get().findViewById(R.id.profile_image);
        idleUntil(() -> avatar.getVisibility() == View.GONE);
        assertEquals(View.GONE, avatar.getVisibility());

        // Loading while the screen is open must reveal the avatar without reopening the screen.
        loadProfile();
        idleUntil(() -> avatar.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, avatar.getVisibility());
    }
}
