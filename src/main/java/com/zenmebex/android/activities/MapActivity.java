/*
 * Shows one map inside a WebView page and drives it through JavaScript calls. Three cursor loaders
 * (the map row, the map's locations that have a latitude, and all exhibitors with a favorite flag)
 * and the page's load progress each call addMapLayers. That method waits until all four are ready,
 * then sets the title, records a view, sends marker JSON and adds an image or tile layer. Image
 * maps are downloaded on a background thread, turned into a base64 data URL and posted back to the
 * main thread. The page calls back through the "Android" object to record the focused marker,
 * which survives recreation, or to open an exhibitor.
 */
package com.zenmebex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.providers.ExhibitorProvider;
import com.zenmebex.android.data.providers.LocationProvider;
import com.zenmebex.android.data.providers.MapProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.FeatureResourceLoader;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.WebViews;
import com.zenmebex.android.widget.ImageLoader;
import com.google.common.io.ByteStreams;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Response;

public class MapActivity extends FeatureActivity {

    static final String LOG_TAG = "org.example.eventapp.orgapp.MapImageLoader";

    private WebView webView;
    private long selectedLocationId;
    private long locationId;
    private long mapId;
    private Cursor mapCursor;
    private Cursor locationCursor;
    private Cursor exhibitorCursor;
    /**
     * The image download callback posts its WebView call through this handler because the WebView
     * must be used on the main thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set once addMapLayers has pushed the map to the page, so later loader results or progress
     * events do not run initialization again.
     */
    private boolean mapInitialized;

    //Used to determine if the WebView has finished loading
    private boolean webViewLoaded;

    public MapActivity() {
        super("maps", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapInitialized = false;

        webView = new WebView(this);
        WebViews.enableJavascript(webView);

        webView.setWebChromeClient(new WebViewChromeClient());
        // Makes WebAppInterface available to the page's scripts as the global object "Android",
        // which they use to report marker focus and clicks.
        webView.addJavascriptInterface(new WebAppInterface(), "Android");

        webView.loadUrl("file:///android_asset/maps/index.html");
        webView.setBackgroundColor(Color.TRANSPARENT);

        setContentView(webView);

        // Restores the marker the user last focused, so initializeMap reopens on it instead of the
        // location from the intent.
        if (savedInstanceState != null && savedInstanceState.containsKey("selectedLocationId")) {
            selectedLocationId = savedInstanceState.getLong("selectedLocationId", 0);
        }

        // Both default to 0 when the intent lacks the extra.
        mapId = getIntent().getLongExtra("map_id", 0);
        locationId = getIntent().getLongExtra("location_id", 0);

        // The three loaders can finish in any order; each stores its cursor and calls
        // addMapLayers, which waits until all are present.
        LoaderManager lm = getLoaderManagerInstance();
        lm.initLoader(generateLoaderId(), getIntent().getExtras(),
                new MapLoader(this, MapListActivity.class));
        long gatheringId = getActiveGathering().getId();
        lm.initLoader(generateLoaderId(), null,
                new LocationLoader(this, LocationProvider.getContentUri(gatheringId)));
        lm.initLoader(generateLoaderId(), null,
                new ExhibitorLoader(this, ExhibitorProvider.getContentUri(gatheringId)));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate so a focused marker survives recreation, such as a rotation.
        outState.putLong("selectedLocationId", selectedLocationId);
    }

    /**
     * Loader callbacks for the single map row chosen by mapId within the active gathering.
     */
    private class MapLoader extends FeatureResourceLoader {


        public MapLoader(FeatureActivity parent, Class<? extends Activity> listActivityClass) {
            super(parent, listActivityClass);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String[] projection = { "*" };
            return new CursorLoader(parent, MapProvider.getContentUri(getActiveGathering().getId(), mapId),
                    projection, null, null, null);
        }

        @Override
        public void onLoadFinishedWithRow(Loader<Cursor> loader, Cursor cursor) {
            mapCursor = cursor;

            addMapLayers();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
            // Clearing the field makes addMapLayers return early until a new cursor arrives.
            mapCursor = null;
        }
    }

    /**
     * Loads the locations on this map whose latitude is not null, so markers get a position.
     */
    private class LocationLoader implements LoaderManager.LoaderCallbacks<Cursor> {

        Context context;
        Uri contentUri;

        public LocationLoader(Context context, Uri contentUri) {
            this.context = context;
            this.contentUri = contentUri;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String[] projection = { "_id", "name", "latitude", "longitude" };
            String selection = "map_id = ? AND latitude IS NOT NULL";
            String[] selectionParams = { String.valueOf(mapId) };
            String sortOrder = null;
            return new CursorLoader(context, contentUri, projection, selection, selectionParams, sortOrder);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
            locationCursor = cursor;

            addMapLayers();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
            locationCursor = null;
        }
    }

    /**
     * Loads every exhibitor of the active gathering; constructMarkers matches them to locations
     * through location_id.
     */
    class ExhibitorLoader implements LoaderManager.LoaderCallbacks<Cursor> {

        Context context;
        Uri contentUri;

        public ExhibitorLoader(Context context, Uri contentUri) {
            this.context = context;
            this.contentUri = contentUri;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Correlated subquery that yields 1 when the exhibitor has a favorite_resources row of
            // kind 'exhibitor' that has not been removed, and NULL otherwise.
            String favoriteSelector = "(SELECT 1 FROM favorite_resources fr WHERE fr.entity_id = exhibitors._id AND fr.kind = 'exhibitor' AND fr.removed_at IS NULL)";
            String[] projection = {"_id", "icon_url", "name", "location_id", favoriteSelector + " AS favorite" };

            String selection = null;
            String[] selectionParams = null;
            String sortOrder = null;

            return new CursorLoader(context, contentUri, projection, selection, selectionParams, sortOrder);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
            exhibitorCursor = cursor;

            addMapLayers();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
            exhibitorCursor = null;
        }
    }

    /**
     * Calls the javascript API to set up the map.
     */
    void addMapLayers() {

        //The map has already been loaded
        if(mapInitialized){
            // Stops repeat runs, because this is called from every loader result and from progress
            // events.
            return;
        }

        //Check to see if necessary cursors are set up
        if (mapCursor == null || locationCursor == null || exhibitorCursor == null || !webViewLoaded) {
            // The JavaScript calls need all three cursors and a fully loaded page, so it returns
            // until every one is ready.
            return;
        }

        // An empty map cursor leaves mapInitialized false, so a later load can try again.
        if (!mapCursor.moveToFirst()) {
            return;
        }

        CursorHelper mapHelper = new CursorHelper(mapCursor);

        setTitle(mapHelper.getString("name"));
        String mapType = mapHelper.getString("kind");

        // Runs after setTitle because getTrackingTitle reads the title.
        trackView();

        // Only the kinds "image" and "tile" add a layer; any other kind, or null, still sets
        // mapInitialized below, so it is not retried.
        if (mapType != null && mapType.equals("image")) {
            initializeMap(webView);
            addImageLayer(webView, mapHelper);
        } else if (mapType != null && mapType.equals("tile")) {
            initializeMap(webView);
            addImageTileLayer(webView, mapHelper);
        }

        mapInitialized = true;

    }

    void initializeMap(WebView webView) {
        List<Marker> markers = constructMarkers();
        Gson gson = new Gson();
        String markersJSON = gson.toJson(markers);
        // A saved focus takes precedence over the intent: saved 0 and intent location 42 gives
        // GatheringMap.initialize([...], 42), while saved 7 gives 7.
        evaluateJavascript(webView, String.format("GatheringMap.initialize(%s, %s);", markersJSON, selectedLocationId > 0 ? selectedLocationId : locationId ));
    }

    void addImageLayer(final WebView webView, CursorHelper mapHelper) {
        final String imageUrlString = mapHelper.getString("image_url");
        final String color = mapHelper.getString("background_color");
        final Integer margin = mapHelper.getInt("margin");
        // With no image URL, markers are initialized but no image layer is added.
        if (imageUrlString != null) {
            final Callback imageCallback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(LOG_TAG, "Unexpected response " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // On a non-successful status the code is logged and the response is closed,
                    // since its body is never read.
                    if (!response.isSuccessful()) {
                        Log.e(LOG_TAG, "Unexpected response " + response.code());
                        response.close();
                        return;
                    }

                    byte[] bytes;
                    // try-with-resources closes the body stream once all of its bytes are in
                    // memory.
                    try (InputStream inputStream = response.body().byteStream()) {
                        bytes = ByteStreams.toByteArray(inputStream);
                    }

                    // The type taken from the URL is used only when the response carries no
                    // Content-Type; a header type such as image/png takes precedence.
                    String imageMimeType = imageUrlString.split(".png").length > 1 ? "image/png" : "image/jpg";
                    MediaType mediaType = response.body().contentType();
                    // NO_WRAP keeps line breaks out of the base64 text, so the data URL stays on
                    // one line inside the script string.
                    String dataUrl = String.format("data:%s;base64,",
                            mediaType != null ? mediaType.toString() : imageMimeType)
                            + Base64.encodeToString(bytes, Base64.NO_WRAP);

                    // Since this callback runs in a different thread, make sure to do UI stuff in the
                    // UI thread.
                    Runnable runnable = new Runnable() {
                        public void run() {
                            Gson gson = new Gson();
                            // Gson.toJson turns the data URL and color into quoted, escaped
                            // JavaScript string literals, and String.valueOf turns a null color
                            // into "null"; the margin is inserted unquoted.
                            evaluateJavascript(webView, String.format("GatheringMap.addImageLayer(%s, %s, %s);",
                                    gson.toJson(dataUrl), gson.toJson(String.valueOf(color)), margin));
                        }
                    };
                    mainHandler.post(runnable);
                }
            };

            ImageLoader.getInstance(this).asyncRequest(imageUrlString, imageCallback);
        }
    }

    void addImageTileLayer(final WebView webView, CursorHelper mapHelper) {
        // Tile maps need no download: the zoom and center coordinates come straight from the map
        // row.
        final int zoom = mapHelper.getInt("zoom");
        final double latitude = mapHelper.getDouble("latitude");
        final double longitude = mapHelper.getDouble("longitude");
        evaluateJavascript(webView, String.format("GatheringMap.addImageTileLayer(%s, %s, %s);", zoom, latitude, longitude));
    }

    void evaluateJavascript(WebView webView, String jsStatement) {
        // With a null callback, whatever the script returns is ignored.
        webView.evaluateJavascript(jsStatement, null);
    }

    /**
     * Only stores the id, which onSaveInstanceState persists and initializeMap prefers on the next
     * setup.
     */
    void markerSelected(long id) {
        selectedLocationId = id;
    }

    void markerObjectSelected(long id, String kind){
        // Only the kind "exhibitor" opens a screen; any other kind is ignored.
        if (kind.equals("exhibitor")) {
            Intent intent = new Intent(MapActivity.this, ExhibitorActivity.class);
            intent.putExtra("exhibitor_id", id);
            startActivity(intent);
        }
    }

    /**
     * Builds one marker per location row and scans the whole exhibitor cursor for each, so work
     * grows with locations times exhibitors.
     */
    List<Marker> constructMarkers() {
        List<Marker> markers = new ArrayList<Marker>(locationCursor.getCount());

        // The cursors are shared fields whose position persists, so each scan rewinds to before
        // the first row.
        locationCursor.moveToPosition(-1);

        while (locationCursor.moveToNext()) {
            CursorHelper locationHelper = new CursorHelper(locationCursor);

            long locationId = locationHelper.getLong("_id");
            boolean selected = false;
            // The location from the intent is marked selected; it starts visible, and other
            // markers start hidden unless an exhibitor changes them.
            if(this.locationId == locationId){
                selected = true;
            }

            List<Double> latlng = new ArrayList<Double>(2);
            latlng.add(0, locationHelper.getDouble("latitude"));
            latlng.add(1, locationHelper.getDouble("longitude"));

            String name = locationHelper.getString("name");

            MarkerOptions options = new MarkerOptions(locationId, name, selected, null);
            Marker marker = new Marker(latlng, options);

            exhibitorCursor.moveToPosition(-1);
            while (exhibitorCursor.moveToNext()) {
                CursorHelper exhibitorHelper = new CursorHelper(exhibitorCursor);
                // When several exhibitors share a location, each overwrites the object, visibility
                // and icon, so the last matching row decides.
                if (exhibitorHelper.getLong("location_id") != locationId) {
                    continue;
                }

                long exhibitorId = exhibitorHelper.getLong("_id");
                String exhibitorName = exhibitorHelper.getString("name");
                String iconUrl = exhibitorHelper.getString("icon_url");
                boolean favorite = exhibitorHelper.getBoolean("favorite");

                options.setObject(new MarkerObject(exhibitorId, "exhibitor", exhibitorName, iconUrl));
                // A marker with an exhibitor is visible if it is selected or the exhibitor is a
                // favorite; favorites get the icon "star", others "blue".
                options.setVisible(selected || favorite);
                options.setIcon(favorite ? "star" : "blue");
            }

            markers.add(marker);
        }

        return markers;
    }

    @Override
    String getTrackingScreen() {
        return String.format("%s/show", featureType);
    }

    @Override
    String getTrackingTitle() {
        return String.format("%s - %s", getFeature().getLabel(), getTitle());
    }

    @Override
    String getTrackingPath() {
        // For example, gathering 7 and map 3 give /apps/1698/gatherings/7/maps/3.
        return String.format("/apps/%s/gatherings/%s/maps/%s", 1698, getActiveGathering().getId(), mapId);
    }

    /*
     * Used by the map webView client to call into native code
     */
    public class WebAppInterface {

        /**
         * Called from page scripts, which pass the id of the marker that gained focus.
         */
        @JavascriptInterface
        public void onMarkerFocus(long id) {
            markerSelected(id);
        }

        @JavascriptInterface
        public void onMarkerClick(long id, String kind) {
            markerObjectSelected(id, kind);
        }
    }

    /**
     * Allows the WebView to provide feedback on loading status.
     */
    public class WebViewChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);

            // Progress can reach 100 more than once; mapInitialized keeps addMapLayers from
            // setting the map up twice.
            if (progress == 100) {
                webViewLoaded = true;

                addMapLayers();
            }

        }
    }

    /**
     * Gson serializes these fields into the array given to GatheringMap.initialize, with latlng as
     * [latitude, longitude].
     */
    public class Marker {

        List<Double> latlng;

        MarkerOptions options;


        public Marker(List<Double> latlng, MarkerOptions options) {
            this.latlng = latlng;
            this.options = options;
        }


        void setOptions(MarkerOptions options) {
            this.options = options;
        }
    }

    public class MarkerOptions {

        long id;
        boolean visible;
        String name;
        MarkerObject object;
        String icon;

        public MarkerOptions(long id, String name, boolean visible, String icon) {
            this.id = id;
            this.name = name;
            this.visible = visible;
            // A null icon defaults to "blue"; constructMarkers always passes null.
            this.icon = icon == null ? "blue" : icon;
        }

        void setIcon(String icon) {
            this.icon = icon;
        }

        void setVisible(boolean visible) {
            this.visible = visible;
        }

        void setObject(MarkerObject mobj) {
            this.object = mobj;
        }
    }

    /**
     * Its id and kind are the values that markerObjectSelected uses to open the exhibitor screen.
     */
    public class MarkerObject {

        long id;
        String kind;
        String name;
        String image_url;

        public MarkerObject(long id, String kind, String name, String image_url) {
            this.id = id;
            this.kind = kind;
            this.name = name;
            this.image_url = image_url;
        }
    }
}
