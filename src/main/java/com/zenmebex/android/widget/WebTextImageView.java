/*
 * Loads an image from a URL and shows it as the left compound drawable of a text view. The request
 * and stale-response check work as in the image view: the URL is kept in the tag, the body is
 * decoded off the main thread, and the result is applied on the main looper only if the tag still
 * matches. The applied bitmap is wrapped in a rounded drawable that can be sized and made
 * circular. A failed or non-successful request only logs and leaves the current drawable.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.UI;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class WebTextImageView extends androidx.appcompat.widget.AppCompatTextView {

    static final String LOG_TAG = "org.example.orgapp.WebTextImageView";
    private Runnable onLoadFinished;
    private Call call;

    public WebTextImageView(Context context) {
        super(context);
    }

    public WebTextImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * setCompoundDrawables draws the drawable at its existing bounds, so the caller must have set
     * them before passing it here.
     */
    public WebTextImageView(Context context, Drawable drawable) {
        super(context);
        setCompoundDrawables(drawable, null, null, null);
    }

    public void setOnLoadFinished(Runnable onLoadFinished) {
        this.onLoadFinished = onLoadFinished;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (call != null) {
            ImageLoader.getInstance(getContext()).cancelRequest(call);
        }
    }

    /**
     * Passing 0 for height and width means the bitmap's own dimensions are used; see
     * onImageLoadFinished.
     */
    public void setImageURL(String url) {
        setImageURL(url, 0, 0, false);
    }

    public void setImageURL(String url, boolean circular_crop) {
        setImageURL(url, 0, 0, circular_crop);
    }

    /**
     * Note the order is height, then width, unlike most Android size APIs.
     */
    public void setImageURL(String url, int height, int width) {
        setImageURL(url, height, width, false);
    }

    public void setImageURL(String url, int height, int width, boolean circular_crop) {
        // The tag holds the URL last asked for; responses for any other URL are discarded by the
        // posted task.
        setTag(url);

        // The request is stored so onDetachedFromWindow can cancel it; each call replaces the
        // previous one.
        call = ImageLoader.getInstance(getContext()).asyncRequest(url, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(LOG_TAG, "Unexpected response " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An error answer keeps the image shown before.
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
                        // The size and crop flags are captured from this call, so a later call
                        // with different options does not alter this result.
                        onImageLoadFinished(bitmap, height, width, circular_crop);
                    }
                };

                new Handler(Looper.getMainLooper()).post(runnable);

            }
        });

    }

    /**
     * A null bitmap leaves the current drawable unchanged, but the callback still runs. Any size
     * of 0 or less falls back to the bitmap's size. Example: height 0, width 48 and a bitmap 100
     * wide by 200 high give bounds (0, 0, 48, 200).
     */
    private void onImageLoadFinished(Bitmap image, int height, int width, boolean circular_crop) {
        if (image != null) {
            int h = height > 0 ? height : image.getHeight();
            int w = width > 0 ? width : image.getWidth();
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), image);
            // Bounds are required because setCompoundDrawables, unlike the intrinsic-bounds
            // variant, does not size the drawable.
            drawable.setBounds(0,0,w,h);
            // When true the bitmap is clipped to a circle; otherwise it is drawn uncropped.
            drawable.setCircular(circular_crop);
            setCompoundDrawables(drawable, null, null, null);
        }
        if (onLoadFinished != null) {
            onLoadFinished.run();
        }
    }

}
