package com.zenmebex.android.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.InfoProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.FeatureResourceLoader;
import com.zenmebex.android.util.WebViews;

/**
 * Shows one info item, named by the "info_id" extra: its name as the title and its HTML content.
 * Without that row it goes back to the info list.
 */
public class InfoActivity extends FeatureActivity {
    WebView webView;
    long infoId;

    public InfoActivity() {
        super("info", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_view);
        webView = WebViews.setupWebView(this, R.id.web_view);

        infoId = getIntent().getLongExtra("info_id", 0);
        getLoaderManagerInstance().initLoader(generateLoaderId(), null, new InfoLoader(this, InfoListActivity.class));
    }

    private class InfoLoader extends FeatureResourceLoader {

        public InfoLoader(FeatureActivity parent, Class<? extends Activity> listActivityClass) {
            super(parent, listActivityClass);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String[] projection = { "name", "content" };
            return new CursorLoader(parent, InfoProvider.getContentUri(getActiveGathering().getId(), infoId),
                    projection, null, null, null);
        }

        @Override
        public void onLoadFinishedWithRow(Loader<Cursor> loader, Cursor cursor) {
            CursorHelper info = new CursorHelper(cursor);
            setTitle(info.getString("name"));
            WebViews.displayContent(webView, info.getString("content"));
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }
}
