package com.zenmebex.android.activities;

import static com.zenmebex.android.MainActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.widget.ListView;

import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.services.GatheringSyncService;
import com.zenmebex.server.BackendServer;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The links list, the info list and page, and the in-app browser, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LinksInfoBrowserTest {
    BackendServer server;
    Application application;
    Gathering summit;

    @Before
    public void loadConfiguration() throws Exception {
        server = new BackendServer(new File("stubs/sample-data"));
        server.start(0);
        System.setProperty(AppConfiguration.URL_PROPERTY, server.getAppConfigurationUrl());
        application = (Application) RuntimeEnvironment.getApplication();
        AtomicBoolean loaded = new AtomicBoolean();
        application.reloadConfiguration(application, (o) -> loaded.set(true));
        idleUntil(loaded::get);
        summit = application.getAppConfiguration().getGatherings().get(0);
        application.setActiveGathering(summit);
    }

    @After
    public void stopServer() {
        System.clearProperty(AppConfiguration.URL_PROPERTY);
        server.stop();
    }

    void sync() throws InterruptedException {
        Intent intent = new Intent(application, GatheringSyncService.class).putExtra("gathering_id", summit.getId());
        GatheringSyncService service = Robolectric.buildService(GatheringSyncService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        idleUntil(() -> !service.isSyncing());
    }

    static ListView listWithRows(android.app.Activity activity, int rows) throws InterruptedException {
        ListView list = activity.findViewById(android.R.id.list);
        idleUntil(() -> list.getCount() == rows);
        assertEquals(rows, list.getCount());
        return list;
    }

    @Test
    public void aTappedLinkIsViewed() throws Exception {
        sync();
        LinkListActivity activity = Robolectric.buildActivity(LinkListActivity.class,
                new Intent().putExtra("feature_id", 18L)).setup().get();

        shadowOf(listWithRows(activity, 2)).performItemClick(1);

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.org/conduct", view.getDataString());
    }

    @Test
    public void aTappedInfoItemOpensWithItsContent() throws Exception {
        sync();
        InfoListActivity list = Robolectric.buildActivity(InfoListActivity.class,
                new Intent().putExtra("feature_id", 19L)).setup().get();

        shadowOf(listWithRows(list, 2)).performItemClick(1);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(902, opened.getLongExtra("info_id", 0));

        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, opened).setup().get();
        idleUntil(() -> "Wi-Fi".equals(String.valueOf(info.getTitle())));
        assertEquals("Wi-Fi", info.getTitle());
        assertEquals("<p>Network <b>SampleSummit</b>, password on your badge.</p>",
                shadowOf((WebView) info.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void theWebFeatureLoadsItsPageAndOpensItInABrowserWhenThereIsOne() throws Exception {
        application.authenticated(application.getAPIEndpoint().authenticate(
                application.getAppConfiguration().getAuthenticationUri(), "ada@example.org", "summit-2026"));
        String url = "https://www.example.org/venue";
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("feature_type", "web").putExtra("url", url)).setup().get();
        assertEquals(url, ((WebView) activity.findViewById(R.id.web_view)).getUrl());
        assertEquals("Venue", activity.getTitle());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_open_browser));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.no_browser_app), ShadowToast.getTextOfLatestToast());

        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(view, browser);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_open_browser));
        assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
