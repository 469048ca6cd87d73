/*
 * Drives the link list, the info list and info page, and the in-app browser under Robolectric, on
 * data served by the TestBackend rule. Setup copies the sample data and appends a second web
 * feature (id 25, labelled Parking) to the configuration. It then starts the application on that
 * copy and activates the summit. Each test syncs or signs in before building its activity. Screens
 * are driven by row clicks or menu items, and the intents they start are checked, because
 * Robolectric records started activities rather than launching them.
 */
package com.zenmebex.android.activities;

import static com.zenmebex.android.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.widget.ListView;

import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.TestBackend;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The links list, the info list and page, and the in-app browser, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LinksInfoBrowserTest {
    @Rule public TestBackend backend = new TestBackend();
    Application application;

    @Before
    public void loadConfiguration() throws Exception {
        // A second web feature, after the first.
        Path data = backend.sampleDataCopy();
        Path configuration = data.resolve("app_configuration.json");
        // The replace only takes effect if the venue entry appears exactly as written, followed by
        // a comma. Otherwise the file is written back unchanged and only the Parking title test
        // fails. When it matches, the venue entry keeps its text and gains a following web feature
        // with id 25.
        Files.writeString(configuration, Files.readString(configuration).replace("\"url\": \"https://www.example.org/venue\"},",
                "\"url\": \"https://www.example.org/venue\"}, {\"id\": 25, \"type\": \"web\", \"label\": \"Parking\", \"enabled\": true},"));
        // Starting comes after the edit so the application reads the changed configuration, not
        // the sample one.
        application = backend.start(data);
        backend.activateSummit();
    }

    /**
     * Waits until the list's asynchronous load reaches the expected row count, then asserts it so
     * a mismatch fails with both numbers; clicks must only happen after this.
     */
    static ListView listWithRows(android.app.Activity activity, int rows) throws InterruptedException {
        ListView list = activity.findViewById(android.R.id.list);
        idleUntil(() -> list.getCount() == rows);
        assertEquals(rows, list.getCount());
        return list;
    }

    @Test
    public void aTappedLinkIsViewed() throws Exception {
        backend.sync();
        LinkListActivity activity = Robolectric.buildActivity(LinkListActivity.class,
                new Intent().putExtra("feature_id", 18L)).setup().get();

        // Position 1 is the second of the two links of feature 18; a link row opens as a plain
        // ACTION_VIEW intent carrying its URL.
        shadowOf(listWithRows(activity, 2)).performItemClick(1);

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.org/conduct", view.getDataString());
    }

    @Test
    public void aTappedInfoItemOpensWithItsContent() throws Exception {
        backend.sync();
        InfoListActivity list = Robolectric.buildActivity(InfoListActivity.class,
                new Intent().putExtra("feature_id", 19L)).setup().get();

        shadowOf(listWithRows(list, 2)).performItemClick(1);
        Intent opened = shadowOf(list).getNextStartedActivity();
        // The started intent identifies the tapped item only by info_id, here 902 for the second
        // row of feature 19.
        assertEquals(902, opened.getLongExtra("info_id", 0));

        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, opened).setup().get();
        // The title is set once the item has loaded, so the wait on it also ensures the WebView
        // content checked next has been loaded.
        idleUntil(() -> "Wi-Fi".equals(String.valueOf(info.getTitle())));
        assertEquals("Wi-Fi", info.getTitle());
        assertEquals("<p>Network <b>SampleSummit</b>, password on your badge.</p>",
                shadowOf((WebView) info.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aGoneInfoItemOpensTheListOfItsFeature() throws Exception {
        backend.sync();
        // Info id 999 does not exist in the synced data; the feature_id extra is what lets the
        // screen fall back to that feature's list.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class,
                new Intent().putExtra("info_id", 999L).putExtra("feature_id", 19L)).setup().get();
        // The activity finishes itself, so waiting for isFinishing ensures the fallback intent has
        // already been recorded.
        idleUntil(info::isFinishing);
        Intent list = shadowOf(info).getNextStartedActivity();
        assertEquals(InfoListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(19, list.getLongExtra("feature_id", 0));
    }

    @Test
    public void aSecondWebFeatureHasItsOwnTitle() throws Exception {
        // No sync here; the title checked below comes from the id 25 feature that setup added to
        // the configuration.
        backend.signIn();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("feature_type", "web").putExtra("feature_id", 25L)).setup().get();
        assertEquals("Parking", activity.getTitle());

        // with no url extra there is no page to open in a browser
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_open_browser));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The menu action is tried twice: first with no activity able to handle the view intent, then
     * after one is registered with the package manager.
     */
    @Test
    public void theWebFeatureLoadsItsPageAndOpensItInABrowserWhenThereIsOne() throws Exception {
        backend.signIn();
        String url = "https://www.example.org/venue";
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("feature_type", "web").putExtra("url", url)).setup().get();
        // The url extra is loaded straight into the WebView; it is the same URL as the
        // configuration's venue entry.
        assertEquals(url, ((WebView) activity.findViewById(R.id.web_view)).getUrl());
        assertEquals("Venue", activity.getTitle());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_open_browser));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With no resolvable handler the screen starts nothing and shows the no_browser_app toast
        // instead.
        assertEquals(activity.getString(R.string.no_browser_app), ShadowToast.getTextOfLatestToast());

        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // Registering a ResolveInfo for exactly this ACTION_VIEW intent makes the shadow package
        // manager report a handler, so the second attempt goes through.
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(view, browser);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_open_browser));
        assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
