/*
 * Sets up WebViews. setupWebView attaches the app's WebViewClient, built with the user's
 * identification. loadUrlFullFeatured turns on scripting, DOM storage and zoom, then loads the URL
 * with whatever headers that client supplies. displayContent renders an HTML string directly.
 */
package com.zenmebex.android.util;

import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zenmebex.android.Application;
import com.zenmebex.android.widget.WebViewClient;

import java.util.Collections;

public class WebViews {

    /**
     * Finds the web view and gives it the app's client, which shows an error page when a load fails
     * and signs same-site links with the user's token.
     */
    public static WebView setupWebView(android.app.Activity activity, int viewId) {
        WebView webView = activity.findViewById(viewId);
        webView.setWebViewClient(new WebViewClient(webView, ((Application) activity.getApplication()).getIdentification()));
        return webView;
    }

    /**
     * Loads the page with JavaScript, DOM storage and zooming on, sending the client's
     * Authorization header when the view has the app's client.
     */
    public static void loadUrlFullFeatured(WebView webView, String url) {
        enableJavascript(webView);
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
        // WebView.getWebViewClient exists only from API 26 (O), so older devices get a null client
        // here and load without extra headers.
        android.webkit.WebViewClient client = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? webView.getWebViewClient() : null;
        webView.loadUrl(url, client instanceof WebViewClient ? ((WebViewClient) client).getHeaders() : Collections.emptyMap());
    }

    public static void enableJavascript(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
    }

    public static void displayContent(WebView webView, String html) {
        // With a null base URL, relative links in the HTML have nothing to resolve against; the
        // string is read as UTF-8 text/html.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
