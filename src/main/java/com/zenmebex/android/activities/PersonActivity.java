package com.zenmebex.android.activities;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.WebImageView;

/**
 * Shows one person, the row getPersonUri names: the full_name as the title, then the photo_url
 * image and the texts below. A view whose column is missing or empty is hidden.
 */
public abstract class PersonActivity extends FeatureActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /** Index-aligned with TEXT_COLUMNS. */
    static final int[] TEXT_VIEW_IDS = { R.id.person_organization, R.id.person_job_title, R.id.person_terms, R.id.person_biography };
    static final String[] TEXT_COLUMNS = { "organization", "job_title", "category_terms", "biography" };
    static final ColorMap.TextColor[] TEXT_COLORS = { ColorMap.TextColor.PRIMARY, ColorMap.TextColor.SECONDARY, ColorMap.TextColor.TERTIARY, ColorMap.TextColor.BODY };

    public PersonActivity(String featureType) {
        super(featureType, false);
    }

    /** The person's row. */
    abstract Uri getPersonUri(long gatheringId);

    /** full_name, photo_url and any of TEXT_COLUMNS; biography may hold HTML. */
    abstract String[] getProjection();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_view);
        getLoaderManagerInstance().initLoader(generateLoaderId(), null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, getPersonUri(getActiveGathering().getId()), getProjection(), null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (!cursor.moveToFirst())
            return;
        CursorHelper person = new CursorHelper(cursor);
        setTitle(person.getString("full_name"));

        String photoUrl = person.getString("photo_url");
        WebImageView photo = findViewById(R.id.person_photo);
        photo.setVisibility(photoUrl != null ? View.VISIBLE : View.GONE);
        photo.setImageURL(photoUrl);

        ColorMap colors = getGatheringDesign().getColors();
        for (int i = 0; i < TEXT_VIEW_IDS.length; i++) {
            TextView text = findViewById(TEXT_VIEW_IDS[i]);
            String value = cursor.getColumnIndex(TEXT_COLUMNS[i]) >= 0 ? person.getString(TEXT_COLUMNS[i]) : null;
            text.setVisibility(value != null && !value.isEmpty() ? View.VISIBLE : View.GONE);
            text.setText(value != null ? HtmlCompat.fromHtml(value, HtmlCompat.FROM_HTML_MODE_COMPACT) : null);
            UI.setTextColor(colors, text, TEXT_COLORS[i]);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
