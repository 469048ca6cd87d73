/*
 * Shows a web page in a WebView set up by WebViews, loading the url intent extra when present.
 * setUrl records each requested address, so the menu's open-in-browser action has a URL even
 * before the page reports one. That action hands the page to an external app, or shows a toast
 * when no app can handle it. The feature type comes from the constructor or, for the no-argument
 * form, from an intent extra.
 */
package com.zenmebex.android.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import com.zenmebex.android.R;
import com.zenmebex.android.util.WebViews;

public class BrowserActivity extends FeatureActivity {
    WebView webView;
    /**
     * Set by setUrl; stays null when no url extra was given.
     */
    String lastUrl;

    public BrowserActivity() {
        super(null, false);
    }

    public BrowserActivity(String featureType, boolean allowsUnauthenticated) {
        super(featureType, allowsUnauthenticated);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Done before super.onCreate so featureType is already set while it runs.
        if (featureType == null) {
            featureType = getIntent().getStringExtra("feature_type");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_view);
        webView = WebViews.setupWebView(this, R.id.web_view);

        if (getIntent().hasExtra("url")) {
            setUrl(getIntent().getStringExtra("url"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.browser_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_open_browser:
                // getUrl is null until a page has loaded, so fall back to the last requested URL.
                // With no url extra given there is none, and nothing to open.
                String url = webView.getUrl();
                if (url == null) {
                    url = lastUrl;
                }
                if (url == null) {
                    break;
                }
                PackageManager packageManager = getPackageManager();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // resolveActivity returns null when no installed app handles the view intent;
                // starting it anyway would throw ActivityNotFoundException.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(BrowserActivity.this, R.string.no_browser_app, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        // Reported as handled even when there was no URL to open.
        return true;
    }

    void setUrl(String url) {
        // Stored before loading, so a slow or failed load still leaves a URL to open.
        lastUrl = url;
        WebViews.loadUrlFullFeatured(webView, url);
    }
}
