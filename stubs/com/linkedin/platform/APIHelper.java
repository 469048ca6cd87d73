/*
 * Stand-in for the LinkedIn SDK's API helper (LinkedIn's servers are not reached from here): a
 * request answers with the profile JSON the run or test gave through setResponseData, or with an
 * error when none was given. Only the members the app calls.
 */
package com.linkedin.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class APIHelper {

    private static APIHelper instance;
    private static volatile String responseData;

    public static synchronized APIHelper getInstance(Context context) {
        if (instance == null) {
            instance = new APIHelper();
        }
        return instance;
    }

    /**
     * Sets the JSON body that every later request answers with; null makes requests fail.
     */
    public static void setResponseData(String json) {
        responseData = json;
    }

    /**
     * Answers the listener on the main thread, as the SDK does after its network call.
     */
    public void getRequest(Context context, String url, ApiListener listener) {
        // Only the error text uses url, and no session is needed; the SDK sends an authenticated
        // GET to url and fails without a valid session.
        String data = responseData;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (data == null) {
                listener.onApiError(new LIApiError("No LinkedIn data given for " + url));
                return;
            }
            try {
                listener.onApiSuccess(new ApiResponse(new JSONObject(data)));
            } catch (JSONException e) {
                listener.onApiError(new LIApiError("LinkedIn data is not a JSON object: " + e.getMessage()));
            }
        });
    }
}
