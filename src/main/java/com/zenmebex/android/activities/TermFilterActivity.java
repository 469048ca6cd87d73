/*
 * Lets a screen filter its content by terms of the active gathering and remember the choice. A
 * host screen owns a TermFilterDelegate and a FilterMenuItemManager. The manager's loader queries
 * filterable terms for one resource type and fills the shared static termNamesMap. It shows or
 * hides the filter menu item, and when terms exist it asks the delegate to restore the saved
 * selection from preferences. The delegate opens this activity with the current selection, takes
 * back the map returned with RESULT_OK, and pushes every change to its listeners, including the
 * manager, which switches the menu icon between on and off.
 */
package com.zenmebex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.Menu;
import android.view.MenuItem;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.TermProvider;
import com.zenmebex.android.fragments.TermFilterFragment;
import com.zenmebex.android.util.PreferencesHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TermFilterActivity extends Activity {

    /**
     * Shared by every delegate and manager in the process. onLoadFinished swaps in a new instance,
     * so callers of getTermNamesMap see the latest load only if they read it again after that.
     */
    static LongSparseArray<String> termNamesMap = new LongSparseArray<>();

    public static class TermFilterDelegate {
        /**
         * Maps a key to a list of term ids. It is null until loadFilters finds saved JSON or a
         * result comes back, and it is passed as is to the filter screen.
         */
        HashMap<Long, List<Long>> filterTermIds;
        String featureType;
        ArrayList<ITermFilterListener> listeners = new ArrayList<>();
        boolean isFiltered;
        final Activity activity;

        public TermFilterDelegate(Activity activity, String featureType) {
            this.featureType = featureType;
            this.activity = activity;
        }

        public String savedFiltersKey() {
            // For featureType "events" this gives "events_selected_terms".
            return String.format("%s_selected_terms", featureType);
        }

        public LongSparseArray<String> getTermNamesMap() {
            return termNamesMap;
        }

        public void addListener(ITermFilterListener listener) {
            listeners.add(listener);
        }

        public void loadFilters() {
            // Scopes the saved choice per gathering: gathering 42 gives
            // "gatherings/42/events_selected_terms". Locale.US keeps the number in ASCII digits.
            String key = String.format(Locale.US, "gatherings/%d/%s", activity.getActiveGathering().getId(), savedFiltersKey());
            String savedTermIdsJson = new PreferencesHelper(activity, activity.getSharedPreferences("application", Context.MODE_PRIVATE)).getString(key);
            // With nothing saved, the current filters stay as they are and no listener is told.
            if (savedTermIdsJson != null) {
                Gson gson = new Gson();
                Type type = new TypeToken<HashMap<Long,List<Long>>>(){}.getType();
                updateFilters(gson.fromJson(savedTermIdsJson, type));
            }
        }

        public void startActivity(String resourceType) {
             Intent intent = new Intent(activity, TermFilterActivity.class);
             intent.putExtra("resource_types", resourceType);
             intent.putExtra("selected_terms", filterTermIds);
             // onActivityResult ignores the request code, so any RESULT_OK result the host
             // forwards there is read as a term selection.
             activity.startActivityForResult(intent, 0);
        }

        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            if (resultCode == RESULT_OK) {
                HashMap<Long, List<Long>> filterTermIds = (HashMap<Long, List<Long>>) intent.getSerializableExtra("selected_terms");
                updateFilters(filterTermIds);
            }
        }

        public void updateFilters(HashMap<Long, List<Long>> filterTermIds) {
            this.filterTermIds = filterTermIds;
            // Empty and null both count as unfiltered, and listeners still receive the value, null
            // included.
            this.isFiltered = this.filterTermIds != null && !this.filterTermIds.isEmpty();
            for (ITermFilterListener listener : listeners) {
                listener.onFilterChanged(this.filterTermIds);
            }
        }
    }

    public static class FilterMenuItemManager implements LoaderManager.LoaderCallbacks<Cursor>, ITermFilterListener {

        final Context context;
        final String resourceType;
        TermFilterDelegate termFilterDelegate;
        final MenuItem menuItem;
        private final long gatheringId;

        public FilterMenuItemManager(Context context, TermFilterDelegate termFilterDelegate, Menu menu, long gatheringId, String resourceType) {
            this.context = context;
            this.gatheringId = gatheringId;
            this.resourceType = resourceType;
            this.termFilterDelegate = termFilterDelegate;
            // Registering here means the icon follows every later updateFilters call, including
            // the one loadFilters makes.
            this.termFilterDelegate.addListener(this);
            this.menuItem = menu.findItem(R.id.action_term_filter);
        }

        @Override
        public void onFilterChanged(Map<Long, List<Long>> filterValues) {
            if (filterValues != null && !filterValues.isEmpty()) {
                menuItem.setIcon(R.drawable.ab_icon_filter_on);
            } else {
                menuItem.setIcon(R.drawable.ab_icon_filter_off);
            }
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Asks for filterable terms of this gathering whose resource_types contain the type
            // anywhere: resourceType "event" becomes the pattern "%event%".
            return new CursorLoader(context,
                    TermProvider.getContentUri(gatheringId),
                    new String[] { "terms._id",
                            "terms.name"
                    },
                    "resource_types LIKE ? AND filterable = 1",
                    new String[]{String.format("%%%s%%", resourceType)},
                    null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
            // Replaces the shared map instead of clearing it, so a map handed out earlier keeps
            // the old entries.
            termNamesMap = new LongSparseArray<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int idIdx = cursor.getColumnIndex("_id");
                int nameIdx = cursor.getColumnIndex("name");
                long id = cursor.getLong(idIdx);
                String name = cursor.getString(nameIdx);
                termNamesMap.put(id, name);
                cursor.moveToNext();
            }
            // With no matching terms the filter item is hidden and saved filters are not restored,
            // so listeners hear nothing.
            menuItem.setVisible(termNamesMap.size() > 0);
            if (termNamesMap.size() > 0) {
                termFilterDelegate.loadFilters();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {

        }
    }

    public interface ITermFilterListener {
        void onFilterChanged(Map<Long, List<Long>> termIdFilters);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.filter_dialog_title);
        setContentView(R.layout.term_filter_activity);
        final TermFilterFragment fragment = (TermFilterFragment) getSupportFragmentManager().findFragmentById(R.id.term_filter_fragment);
        // Clearing returns an empty map, which the delegate treats as unfiltered.
        findViewById(R.id.clear_filters_button).setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("selected_terms", new HashMap<Long, List<Long>>());
            setResult(RESULT_OK, intent);
            finish();
        });
        findViewById(R.id.apply_filters_button).setOnClickListener(v -> {
            Intent intent = new Intent();
            // The fragment is looked up once in onCreate and read only when Apply is pressed.
            intent.putExtra("selected_terms", fragment.getFilterValues());
            setResult(RESULT_OK, intent);
            finish();
        });
    }
}
