/*
 * Exhibitor screen: a CursorLoader reads one exhibitor of the active gathering, with its links and
 * videos joined in by subqueries, and onLoadFinished copies each column into its text view, hiding
 * the views whose value is NULL. It extends the base Activity directly, so, unlike feature
 * screens, it runs no sign-in check and no view logging. The favorite box writes through
 * UploadManager, and the reload that follows sets the box again.
 */
package com.zenmebex.android.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.ExhibitorProvider;
import com.zenmebex.android.data.providers.ExhibitorProvider.ExhibitorColumns;
import com.zenmebex.android.data.providers.FavoriteResourceProvider;
import com.zenmebex.android.util.UploadManager;


/**
 * Shows the exhibitor named by the "exhibitor_id" extra, with its links and videos, and lets the
 * user mark it as a favorite.
 */
public class ExhibitorActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * One "name: url" line per link.
     */
    static final String LINKS = "(SELECT GROUP_CONCAT(exhibitors_links.name || ': ' || exhibitors_links.url, char(10))"
            + " FROM exhibitors_links WHERE exhibitors_links.exhibitor_id = exhibitors._id) AS links";

    /**
     * One line per video name.
     */
    static final String VIDEOS = "(SELECT GROUP_CONCAT(videos.name, char(10)) FROM exhibitor_videos"
            + " JOIN videos ON videos._id = exhibitor_videos.video_id"
            + " WHERE exhibitor_videos.exhibitor_id = exhibitors._id) AS videos";

    /**
     * Column 0 is the title. Column i + 1 fills VIEW_IDS[i], under the heading TITLES[i] when that
     * is not 0; a NULL column hides its view. The last column ticks the favorite box.
     */
    static final String[] PROJECTION = { ExhibitorColumns.NAME, ExhibitorColumns.SPONSOR_LEVEL_NAME,
            ExhibitorColumns.LOCATION_NAME, ExhibitorColumns.CATEGORY_TERMS, ExhibitorColumns.DESCRIPTION,
            ExhibitorColumns.CONTACT_NAME, ExhibitorColumns.WEBSITE, ExhibitorColumns.EMAIL,
            ExhibitorColumns.TELEPHONE, LINKS, VIDEOS, ExhibitorColumns.FAVORITE };
    /**
     * Ten ids for the twelve projected columns: the name comes before them and the favorite after
     * them.
     */
    static final int[] VIEW_IDS = { R.id.exhibitor_sponsor_level, R.id.exhibitor_location, R.id.exhibitor_terms,
            R.id.exhibitor_description, R.id.exhibitor_contact, R.id.exhibitor_website, R.id.exhibitor_email,
            R.id.exhibitor_telephone, R.id.exhibitor_links, R.id.exhibitor_videos };
    /**
     * Indexes 8 and 9 match the links and videos columns, the only ones shown under a heading.
     */
    static final int[] TITLES = { 0, 0, 0, 0, 0, 0, 0, 0, R.string.exhibitor_links, R.string.exhibitor_videos };

    /**
     * Defaults to 0 when the extra is missing.
     */
    private long exhibitorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exhibitor_view);

        exhibitorId = getIntent().getLongExtra("exhibitor_id", 0);
        // As on the event screen, a favorite is a favorite_resources row, here of kind "exhibitor".
        findViewById(R.id.exhibitor_favorite).setOnClickListener(v -> UploadManager.setUserRow(this,
                FavoriteResourceProvider.getExhibitorsContentUri(getActiveGathering().getId()), "exhibitor", exhibitorId, ((CheckBox) v).isChecked()));
        // Only one loader; onCreateLoader ignores the id it is given.
        getLoaderManagerInstance().initLoader(generateLoaderId(), null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, ExhibitorProvider.getContentUri(getActiveGathering().getId(), exhibitorId),
                PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null or empty result leaves every view as the layout or the previous load left it.
        if (cursor == null || !cursor.moveToFirst()) {
            return;
        }
        setTitle(cursor.getString(0));
        for (int i = 0; i < VIEW_IDS.length; i++) {
            // The shift by one skips the name; for i = 0 this reads column 1, the sponsor level,
            // into R.id.exhibitor_sponsor_level.
            String value = cursor.getString(i + 1);
            TextView view = findViewById(VIEW_IDS[i]);
            // Visibility is set on every load, so a value that becomes NULL hides a view that was
            // shown before.
            view.setVisibility(value == null ? View.GONE : View.VISIBLE);
            if (value != null && VIEW_IDS[i] == R.id.exhibitor_description) {
                // The description is HTML.
                view.setText(HtmlCompat.fromHtml(value, HtmlCompat.FROM_HTML_MODE_COMPACT));
            } else {
                // For i = 8, a links value of "A: x" becomes the links heading, a newline, then
                // "A: x"; NULL values and columns with a 0 heading are set as they are.
                view.setText(value == null || TITLES[i] == 0 ? value : getString(TITLES[i]) + "\n" + value);
            }
        }
        ((CheckBox) findViewById(R.id.exhibitor_favorite)).setChecked(!cursor.isNull(PROJECTION.length - 1));
    }

    /**
     * Nothing to release: the views hold copied strings, not the cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
