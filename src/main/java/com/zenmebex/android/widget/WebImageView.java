/*
 * Shows an image fetched from a URL: setImageURL records the URL in the view tag, starts an
 * asynchronous request through the shared ImageLoader, decodes the response body into a Bitmap and
 * posts it to the main thread. The posted task applies the bitmap only if the tag still holds the
 * same URL, so a later call wins over older responses that arrive late. A failed request only
 * logs. The optional load-finished callback runs after a bitmap is applied, and detaching the view
 * cancels the latest pending call.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.UI;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class WebImageView extends androidx.appcompat.widget.AppCompatImageView {

    static final String LOG_TAG = "org.example.orgapp.WebImageView";
    private Runnable onLoadFinished;

    /**
     * Holds only the most recent request; calling setImageURL again replaces it, so only that call
     * is cancelled on detach.
     */
    Call call;

    public WebImageView(Context context) {
        super(context);
    }

    public WebImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setOnLoadFinished(Runnable onLoadFinished) {
        this.onLoadFinished = onLoadFinished;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Null until setImageURL has started a request.
        if (call != null) {
            ImageLoader.getInstance(getContext()).cancelRequest(call);
        }
    }

    public void setImageURL(String url, Drawable placeholder) {
        // The placeholder is set before the request, so it stays visible on failure or until a
        // matching response arrives.
        this.setImageDrawable(placeholder);
        this.setImageURL(url);
    }

    public void setImageURL(String url) {
        if (url == null) {
            // Clearing the tag also stops any response still in flight from being applied, because
            // its URL no longer matches.
            setImageBitmap(null);
            setTag(null);
            return;
        }
        setTag(url);

        // OkHttp runs these callbacks on a background thread, so no view may be touched directly
        // inside them.
        call = ImageLoader.getInstance(getContext()).asyncRequest(url, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(LOG_TAG, "Unexpected response " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An error answer keeps the image shown before, such as the placeholder.
                if (!response.isSuccessful()) {
                    Log.e(LOG_TAG, "Unexpected response " + response.code());
                    response.close();
                    return;
                }
                // Read data from the network
                InputStream inputStream = response.body().byteStream();
                final Bitmap bitmap = UI.decodeStream(inputStream, null);
                if (inputStream != null) inputStream.close();

                // create an anonymous interface implementation to run when this event completes on the main UI Thread
                Runnable runnable = () -> {
                    // if the url is *still* in the image view's tag, then set it
                    if (getTag() != null && getTag().toString().equals(url)) {
                        onImageLoadFinished(bitmap);
                    }
                };

                // Views must be changed on the main thread. Example: URL A is set, then URL B;
                // when A's bitmap arrives the tag reads B, so A is dropped.
                new Handler(Looper.getMainLooper()).post(runnable);

            }
        });

    }

    /**
     * Runs on the main thread; the callback fires after the bitmap is set.
     */
    public void onImageLoadFinished(Bitmap image) {
        setImageBitmap(image);
        if (onLoadFinished != null) {
            onLoadFinished.run();
        }
    }

}
