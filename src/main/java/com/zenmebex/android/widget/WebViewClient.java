/*
 * Web view client that loads every navigation itself, attaching a bearer token header only when
 * the target shares scheme, host and port with the page currently shown. The constructors turn on
 * JavaScript for the given WebView. Load errors replace the page with a short HTML message
 * carrying the error code.
 */
package com.zenmebex.android.widget;

import android.net.Uri;
import android.webkit.WebView;

import com.zenmebex.android.Identification;
import com.zenmebex.android.util.WebViews;

import java.util.HashMap;
import java.util.Map;

public class WebViewClient extends android.webkit.WebViewClient {

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The error code is put into the page so the user sees which failure occurred.
        String content = "<h2 style=\"font-size: 1.2em; font-weight: bold; margin: 10px\">Web page not available.</h2>"+
                "<p style=\"margin: 10px\">Please check your internet connection and try again.  Error Code: "+errorCode+"</p>";
        WebViews.displayContent(view, content);
    }

    public WebViewClient(WebView webView) {
        super();
        // JavaScript is enabled as soon as the client is created, whether or not it is later
        // attached.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    public WebViewClient(WebView webView, Identification identification) {
        this(webView);
        this.identification = identification;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Only same-origin loads get the headers, so the access token is never sent to another
        // host.
        if (isSameOrigin(view.getUrl(), url)) {
            view.loadUrl(url, getHeaders());
        } else {
            view.loadUrl(url);
        }
        // Returning true tells the WebView that this method has handled the load.
        return true;
    }

    private static boolean isSameOrigin(String currentUrl, String url) {
        if (currentUrl == null || url == null) {
            return false;
        }
        Uri current = Uri.parse(currentUrl);
        Uri target = Uri.parse(url);
        return target.getHost() != null
                && target.getHost().equalsIgnoreCase(current.getHost())
                && target.getScheme() != null
                && target.getScheme().equalsIgnoreCase(current.getScheme())
                && target.getPort() == current.getPort();
    }

    Identification identification;

    /**
     * Returns an empty map when no identification is set or it is not authenticated.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        if (identification != null && identification.isAuthenticated()) {
            headers.put("Authorization", "Bearer " + identification.getAccessToken());
        }
        return headers;
    }
}
