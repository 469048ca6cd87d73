/*
 * Lets a screen limit its content to chosen tracks of the active gathering and remember the
 * choice, in the same pattern as term filtering. A TrackMenuItemManager loads every track of the
 * gathering, ordered by position and name, into the shared static trackNamesMap. It shows the
 * tracks menu item only when tracks exist, and then has the TracksDelegate restore the saved
 * id-to-string map. The delegate opens this activity with the current map, takes back the map
 * returned with RESULT_OK and hands each change to its listeners, which set the menu icon. The
 * activity itself themes its action bar from the current design and applies the events feature's
 * track-required rule before returning.
 */
package com.zenmebex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.TrackProvider;
import com.zenmebex.android.fragments.TrackListFragment;
import com.zenmebex.android.util.PreferencesHelper;
import com.zenmebex.android.util.UI;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TrackListActivity extends Activity {

    public static class TracksDelegate {
        /**
         * Holds string values keyed by track id. It is null until loadTracks finds saved JSON or a
         * result arrives.
         */
        HashMap<Long, String> tracksMap;
        String featureType;
        ArrayList<ITrackListener> listeners = new ArrayList<>();
        final Activity activity;

        public TracksDelegate(Activity activity, String featureType) {
            this.featureType = featureType;
            this.activity = activity;
        }

        public String savedTracksKey() {
            // For featureType "events" this gives "events_selected_tracks".
            return String.format("%s_selected_tracks", featureType);
        }

        public LongSparseArray<String> getTrackNamesMap() {
            // Returns the static map declared on the activity, as replaced by the latest
            // onLoadFinished.
            return trackNamesMap;
        }

        public void addListener(ITrackListener listener) {
            listeners.add(listener);
        }

        public void loadTracks() {
            // Uses a per-gathering key: gathering 7 gives "gatherings/7/events_selected_tracks".
            String key = String.format(Locale.US, "gatherings/%d/%s", activity.getActiveGathering().getId(), savedTracksKey());
            String savedTrackIdsJson = new PreferencesHelper(activity, activity.getSharedPreferences("application", Context.MODE_PRIVATE)).getString(key);
            // With no saved JSON the current map is kept and listeners are not called.
            if (savedTrackIdsJson != null) {
                Gson gson = new Gson();
                Type type = new TypeToken<HashMap<Long,String>>(){}.getType();
                tracksMap = gson.fromJson(savedTrackIdsJson, type);
                updateTracks(tracksMap);
            }
        }

        public void startActivity() {
            Intent intent = new Intent(activity, TrackListActivity.class);
            // Before any load or choice, tracksMap is null and the extra carries null.
            intent.putExtra("selected_tracks", tracksMap);
            activity.startActivityForResult(intent, 0);
        }

        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            if (resultCode == RESULT_OK) {
                // The request code is ignored, and a cancelled result leaves the current tracks
                // unchanged.
                HashMap<Long, String> tracks = (HashMap<Long, String>) intent.getSerializableExtra("selected_tracks");
                updateTracks(tracks);
            }
        }
        /**
         * Keeps the map as the last choice and passes it straight through to listeners, including
         * null. Nothing is saved here.
         */
        public void updateTracks(HashMap<Long,String> tracks) {
            tracksMap = tracks;
            for (ITrackListener listener : listeners) {
                listener.onTracksChanged(tracks);
            }
        }
    }

    public static class TrackMenuItemManager implements LoaderManager.LoaderCallbacks<Cursor>, ITrackListener {

        final Context context;
        TracksDelegate tracksDelegate;
        final MenuItem menuItem;
        private final long gatheringId;

        public TrackMenuItemManager(Context context, TracksDelegate tracksDelegate, Menu menu, long gatheringId) {
            this.context = context;
            this.gatheringId = gatheringId;
            this.tracksDelegate = tracksDelegate;
            // Registered at construction so the icon reflects loadTracks and every returned
            // choice.
            this.tracksDelegate.addListener(this);
            this.menuItem = menu.findItem(R.id.action_track_filter);
        }

        @Override
        public void onTracksChanged(Map<Long, String> tracks) {
            if (tracks != null && !tracks.isEmpty()) {
                menuItem.setIcon(R.drawable.icon_tracks_on);
            } else {
                menuItem.setIcon(R.drawable.icon_tracks_off);
            }
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // There is no selection, so every track of the gathering is loaded, ordered by
            // position with ties broken by name.
            return new CursorLoader(context,
                                    TrackProvider.getContentUri(gatheringId),
                                    new String[] { "tracks._id",
                                                   "tracks.name" },
                                    null,
                                    null,
                                    "position ASC, name ASC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
            // A new map replaces the shared one, so earlier references keep the previous load.
            trackNamesMap = new LongSparseArray<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int idIdx = cursor.getColumnIndex("_id");
                int nameIdx = cursor.getColumnIndex("name");
                long id = cursor.getLong(idIdx);
                String name = cursor.getString(nameIdx);
                trackNamesMap.put(id, name);
                cursor.moveToNext();
            }
            // Saved tracks are restored only when the gathering has tracks. Otherwise the item is
            // hidden and listeners are not called.
            menuItem.setVisible(trackNamesMap.size() > 0);
            if (trackNamesMap.size() > 0) {
                tracksDelegate.loadTracks();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {

        }
    }

    public interface ITrackListener {
        void onTracksChanged(Map<Long, String> trackIdsMap);
    }

    static LongSparseArray<String> trackNamesMap = new LongSparseArray<>();

    TrackListFragment fragment;
    ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.track_list_title);

        setContentView(R.layout.track_list_activity);
        fragment = (TrackListFragment) getSupportFragmentManager().findFragmentById(R.id.track_list_fragment);
        actionBar = getSupportActionBar();

        // Runs after actionBar is assigned, so the override below can style it.
        applyDesignCustomizations();
    }

    @Override
    protected void applyDesignCustomizations() {
        super.applyDesignCustomizations();
        ColorMap colors = getCurrentDesign().getColors();
        // The design's "bg" color picks light or dark styles for both branches.
        boolean isLightTheme = UI.isLightColor(colors.getColor("bg"));

        // Without an action bar there is nothing to color, so only the matching no-action-bar
        // theme is set.
        if (actionBar != null) {
            int actionBarTheme = isLightTheme ? R.style.LightTheme : R.style.DarkTheme;
            setTheme(actionBarTheme);
            actionBar.setBackgroundDrawable(colors.getDrawable("toolbar"));
            actionBar.setStackedBackgroundDrawable(colors.getDrawable("button_bg"));
        } else {
            int noActionBarTheme = isLightTheme ? R.style.LightTheme_NoActionBar : R.style.DarkTheme_NoActionBar;
            setTheme(noActionBarTheme);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tracks_menu, menu);
        // Returns the base class's answer on whether to show the menu.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_clear) {
            // When tracks are required, clearing is refused and the screen stays open.
            if (getEventsFeature().isTrackRequired()){
                Toast.makeText(this, getResources().getString(R.string.please_select_tracks), Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent();
                // An empty map tells the delegate's listeners that no tracks are chosen, which
                // switches the icon off.
                intent.putExtra("selected_tracks", new HashMap<Long,String>());
                setResult(RESULT_OK, intent);
                finish();
            }
            // Both handled items return true so the base class does not act on them.
            return true;
        }
        if (item.getItemId() == R.id.action_done) {
            HashMap<Long, String> selectedTrackIdsMap = fragment.getTrackValues();
            // A null selection is always rejected. An empty one is rejected only when tracks are
            // required, and is otherwise returned as a valid empty choice.
            if (selectedTrackIdsMap == null || (selectedTrackIdsMap.isEmpty() && getEventsFeature().isTrackRequired())) {
                Toast.makeText(this, getResources().getString(R.string.please_select_tracks), Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent();
                intent.putExtra("selected_tracks", selectedTrackIdsMap);
                setResult(RESULT_OK, intent);
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
