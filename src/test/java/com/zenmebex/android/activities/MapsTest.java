/*
 * Checks the map list, the map page, the exhibitor list and page, and favouriting an exhibitor, on
 * gathering 5 after a sync from the test server. Setup signs in before syncing. It then asserts
 * one map and three locations, so later failures cannot come from missing data. The map page is a
 * WebView that Robolectric does not render. So the tests wait for the activity's loaders, report
 * progress 100 by hand, and read the JavaScript the activity evaluated, parsing the marker JSON
 * out of it. A favourite is written through the favourite exhibitors provider, shows as a star
 * marker, and reaches the server once the upload service runs.
 */
package com.zenmebex.android.activities;

import static com.zenmebex.android.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.TestBackend;
import com.zenmebex.android.data.providers.FavoriteResourceProvider;
import com.zenmebex.android.data.providers.LocationProvider;
import com.zenmebex.android.data.providers.MapProvider;
import com.zenmebex.android.services.UserEntityUploadService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The maps and exhibitors of the sample gathering, synced from the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    @Rule public TestBackend backend = new TestBackend();
    Application application;

    @Before
    public void syncSampleGathering() throws Exception {
        application = backend.start();
        backend.activateSummit();
        // The map screen is for signed-in users.
        backend.signIn();
        backend.sync();
        // The providers' content URIs are scoped by gathering id, 5 being the summit that
        // activateSummit selects.
        assertEquals(1, count(MapProvider.getContentUri(5)));
        assertEquals(3, count(LocationProvider.getContentUri(5)));
    }

    /**
     * Returns the row count of an unfiltered query on the URI; try-with-resources closes the
     * cursor even if getCount throws.
     */
    int count(Uri uri) {
        try (Cursor cursor = application.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Lists live inside ListFragments, so the ListView is reached through the fragment id and read
     * only after its adapter reaches the expected count.
     */
    static ListView loadedList(FragmentActivity activity, int fragmentId, int rows) throws InterruptedException {
        ListView list = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(fragmentId)).getListView();
        idleUntil(() -> list.getAdapter().getCount() == rows);
        assertEquals(rows, list.getAdapter().getCount());
        return list;
    }

    /**
     * Builds the row view afresh, passing no view to reuse, and reads one TextView of it, so the
     * check does not depend on what the ListView has laid out.
     */
    static String text(ListView list, int position, int viewId) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    @Test
    public void mapListShowsTheMapsAndOpensOne() throws Exception {
        MapListActivity activity = Robolectric.buildActivity(MapListActivity.class,
                new Intent().putExtra("feature_id", 15L)).setup().get();
        ListView list = loadedList(activity, R.id.map_list_fragment, 1);
        assertEquals("Conference floor", text(list, 0, R.id.map_list_name));

        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), opened.getComponent().getClassName());
        // The map row opens MapActivity identified only by map_id, 601 for the single synced map.
        assertEquals(601, opened.getLongExtra("map_id", 0));
    }

    @Test
    public void mapDrawsTheLocationsAndOpensTheTappedExhibitor() throws Exception {
        MapActivity activity = Robolectric.buildActivity(MapActivity.class,
                new Intent().putExtra("map_id", 601L)).setup().get();
        // The activity's WebView has no id and is the first child of the content frame, so it is
        // reached by position.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView page = shadowOf(webView);
        assertEquals("file:///android_asset/maps/index.html", page.getLastLoadedUrl());

        // Robolectric loads no page, so its end is reported by hand once the loaders have delivered.
        idleUntil(() -> !activity.getLoaderManagerInstance().hasRunningLoaders());
        // Progress 100 stands in for the page having finished loading. The initialize call is only
        // evaluated then, and only with the loaders' data in hand, hence the wait above.
        page.getWebChromeClient().onProgressChanged(webView, 100);
        String initialize = page.getLastEvaluatedJavascript();
        assertTrue(initialize, initialize.startsWith("GatheringMap.initialize(") && initialize.endsWith(", 0);"));
        // The marker array sits between the prefix and the suffix: "GatheringMap.initialize(" is
        // 24 characters and ", 0);" is 5, so substring(24, length - 5) keeps just the JSON array.
        JsonArray markers = JsonParser.parseString(initialize.substring(24, initialize.length() - 5)).getAsJsonArray();
        assertEquals(3, markers.size());
        // The third marker is the exhibition area at [0.5,0.8]; its options.object carries the
        // exhibitor that the marker stands for, whose id and name are used below.
        JsonObject exhibitionArea = markers.get(2).getAsJsonObject();
        assertEquals("[0.5,0.8]", exhibitionArea.get("latlng").toString());
        JsonObject exhibitor = exhibitionArea.getAsJsonObject("options").getAsJsonObject("object");
        assertEquals("exhibitor", exhibitor.get("kind").getAsString());
        assertEquals("Conference floor", activity.getTitle().toString());

        // The map image comes from the server and goes to the page as a data URL.
        idleUntil(() -> page.getLastEvaluatedJavascript().startsWith("GatheringMap.addImageLayer("));
        assertTrue(page.getLastEvaluatedJavascript().startsWith("GatheringMap.addImageLayer(\"data:image/png;base64,"));
        assertTrue(page.getLastEvaluatedJavascript().endsWith(", \"#ffffff\", 10);"));

        ((MapActivity.WebAppInterface) page.getJavascriptInterface("Android"))
                .onMarkerClick(exhibitor.get("id").getAsLong(), "exhibitor");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExhibitorActivity.class.getName(), opened.getComponent().getClassName());
        ExhibitorActivity exhibitorScreen = Robolectric.buildActivity(ExhibitorActivity.class, opened).setup().get();
        // The exhibitor screen loads its record asynchronously; its title becoming the marker's
        // exhibitor name shows that the right record opened.
        idleUntil(() -> exhibitor.get("name").getAsString().equals(exhibitorScreen.getTitle().toString()));
        assertEquals(exhibitor.get("name").getAsString(), exhibitorScreen.getTitle().toString());
    }

    @Test
    public void anUnknownMapFallsBackToTheList() throws Exception {
        MapActivity activity = Robolectric.buildActivity(MapActivity.class,
                new Intent().putExtra("map_id", 999L)).setup().get();
        // Map 999 does not exist, so the activity finishes and starts the map list in its place.
        idleUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(MapListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exhibitorListShowsTheExhibitorsAndOpensOne() throws Exception {
        ExhibitorListActivity activity = Robolectric.buildActivity(ExhibitorListActivity.class,
                new Intent().putExtra("feature_id", 14L)).setup().get();
        // Feature 14 lists two exhibitors in name order; only Northwind Labs has a location, the
        // exhibition area.
        ListView list = loadedList(activity, R.id.exhibitor_list_fragment, 2);
        assertEquals("Contoso Print", text(list, 0, R.id.exhibitor_name));
        assertEquals("Northwind Labs", text(list, 1, R.id.exhibitor_name));
        assertEquals("Exhibition area", text(list, 1, R.id.exhibitor_location));

        shadowOf(list).performItemClick(1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(501, opened.getLongExtra("exhibitor_id", 0));
        ExhibitorActivity exhibitor = Robolectric.buildActivity(ExhibitorActivity.class, opened).setup().get();
        TextView links = exhibitor.findViewById(R.id.exhibitor_links);
        // The links text is filled last, so waiting for it to be non-empty ensures the title,
        // sponsor level and description are set too.
        idleUntil(() -> links.getText().length() > 0);
        assertEquals("Northwind Labs", exhibitor.getTitle().toString());
        assertEquals("Gold", ((TextView) exhibitor.findViewById(R.id.exhibitor_sponsor_level)).getText().toString());
        // Links are shown as a heading line followed by one "label: url" line per link.
        assertEquals("Links\nProduct sheet: https://www.example.org/northwind/sheet", links.getText().toString());
        assertEquals("Sync engines for mobile teams.", ((TextView) exhibitor.findViewById(R.id.exhibitor_description)).getText().toString().trim());
    }

    @Test
    public void aTickedExhibitorIsStarredOnTheMapAndUploaded() throws Exception {
        // Contoso Print is the exhibition area's last exhibitor, whom its marker shows.
        ExhibitorActivity exhibitor = Robolectric.buildActivity(ExhibitorActivity.class,
                new Intent().putExtra("exhibitor_id", 502L)).setup().get();
        // Clicking before the exhibitor has loaded would have no record to favourite, so the wait
        // on the title comes first.
        idleUntil(() -> "Contoso Print".contentEquals(exhibitor.getTitle()));
        exhibitor.findViewById(R.id.exhibitor_favorite).performClick();
        // The click stores the favourite asynchronously; one row in the gathering's favourite
        // exhibitors table shows it was written.
        idleUntil(() -> count(FavoriteResourceProvider.getExhibitorsContentUri(5)) == 1);

        // A fresh map screen is built after favouriting, so its markers are computed from the
        // stored favourite; the marker then carries the star icon.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("map_id", 601L)).setup().get();
        WebView webView = (WebView) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
        idleUntil(() -> !map.getLoaderManagerInstance().hasRunningLoaders());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        String initialize = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(initialize, initialize.contains("\"icon\":\"star\""));

        // Runs one start command of the upload service (flags 0, start id 1), which sends the
        // locally stored favourite to the server.
        Robolectric.buildService(UserEntityUploadService.class).create().startCommand(0, 1);
        // Asks the backend for the favorited_exhibitors records with a pattern matching text that
        // contains exhibitor_id 502; (?s) lets the dot span line breaks.
        String favorites = backend.serverRecords("favorited_exhibitors", "(?s).*\"exhibitor_id\":502.*");
        assertTrue(favorites, favorites.contains("\"exhibitor_id\":502"));
    }
}
