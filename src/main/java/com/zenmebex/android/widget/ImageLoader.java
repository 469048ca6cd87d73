/*
 * Lazily creates one process-wide instance that holds a single OkHttpClient, so all image requests
 * share its connection pool and dispatcher. asyncRequest enqueues a GET and returns the Call,
 * which the caller keeps in order to pass it to cancelRequest.
 */
package com.zenmebex.android.widget;

import android.content.Context;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Downloads images with one shared client. Callbacks run on OkHttp worker threads.
 */
public class ImageLoader {

    private static ImageLoader instance;

    private final OkHttpClient client = new OkHttpClient();

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public Call asyncRequest(String url, Callback callback) {
        Call call = client.newCall(new Request.Builder().url(url).build());
        call.enqueue(callback);
        return call;
    }

    public void cancelRequest(Call call) {
        call.cancel();
    }
}
