/*
 * Keeps the backend informed of this device's Firebase messaging token and sets up the
 * notification channel. Registration fetches or receives a token and posts it, from a background
 * task, to the registration URI in the app configuration. Unregistration clears the stored
 * registration preferences and fetches the current token. Its background task then deletes the
 * Firebase instance id and sends a delete for that token. Registration needs a loaded
 * configuration and an identified user, while unregistration has no such check. Network failures
 * are logged and not retried.
 */
package com.zenmebex.android.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.annotation.NonNull;

import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.api.Endpoint;
import com.zenmebex.android.api.GsonRequestBody;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Objects;

import okhttp3.Response;

public class NotificationsHelper {

    /**
     * Used both to look up and to create the channel, so a changed value creates a new channel
     * alongside any channel already made.
     */
    public static String CHANNEL_ID = "notification_channel";

    /**
     * Nothing is fetched or sent without a loaded configuration and an identified user. The token
     * lookup is asynchronous, so the post starts from its completion listener.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public static void register(@NonNull Application application) {

        if(application.isAppConfigurationLoaded() && application.getIdentification().isIdentified()) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Log.w(NotificationsHelper.class.getCanonicalName(), "getInstanceId failed", task.getException());
                            return;
                        }

                        URI notificationRegistrationUri = application.getAppConfiguration().getNotificationRegistrationUri();

                        String token = Objects.requireNonNull(task.getResult()).getToken();
                        new NotificationRegistrationTask(application.getAPIEndpoint(), notificationRegistrationUri).execute(token);
                    });
        }
    }

    /**
     * For callers that already hold a token; the same two conditions gate the post.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public static void register(@NonNull Application application, String token) {

        if(application.isAppConfigurationLoaded() && application.getIdentification().isIdentified()) {
            URI notificationRegistrationUri = application.getAppConfiguration().getNotificationRegistrationUri();
            new NotificationRegistrationTask(application.getAPIEndpoint(), notificationRegistrationUri).execute(token);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public static void unregister(@NonNull Application application) {

        // Removes the stored registration id and app version first and commits at once, whether or
        // not the backend call later succeeds.
        application.getPreferences()
                .remove("gcm_registration_id")
                .remove("gcm_app_version").commit();

        // The token is fetched before the task deletes the instance id, so the backend is asked to
        // drop the token that was actually registered.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.w(NotificationsHelper.class.getCanonicalName(), "getInstanceId failed", task.getException());
                        return;
                    }

                    URI notificationRegistrationUri = application.getAppConfiguration().getNotificationRegistrationUri();

                    String token = Objects.requireNonNull(task.getResult()).getToken();
                    new NotificationUnregistrationTask(application.getAPIEndpoint(), notificationRegistrationUri).execute(token);
                });
    }

    public static void createNotificationChannels(@NonNull Application application) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = application.getSystemService(NotificationManager.class);
            if (notificationManager == null) {
                return;
            }

            // skip if the notification channel already exists
            if (notificationManager.getNotificationChannel(CHANNEL_ID) != null){
                return;
            }

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            CharSequence name = application.getString(R.string.notification_channel_name);

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            Uri defaultSoundUri = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            AudioAttributes attr = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            // Sound, lockscreen visibility and description apply only when the channel is first
            // made, since an existing channel returns early above.
            channel.setSound(defaultSoundUri, attr);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setDescription(application.getString(R.string.notification_channel_description));
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Request body used by both tasks: platform is always android and device_token carries the
     * token.
     */
    public static class RegistrationParams extends GsonRequestBody {

        String device_token;
        String platform;

        public RegistrationParams(String device_token){
            this.platform = "android";
            this.device_token = device_token;
        }
    }

    static class NotificationRegistrationTask extends AsyncTask<String, Void, Void> {
        private URI notificationRegistrationUri;
        private Endpoint apiEndpoint;

        NotificationRegistrationTask(Endpoint apiEndpoint, URI notificationRegistrationUri) {
            this.apiEndpoint = apiEndpoint;
            this.notificationRegistrationUri = notificationRegistrationUri;
        }

        @Override
        protected Void doInBackground(String... params) {
            String token = params[0];
            // A null token sends nothing. Only a 201 reply is logged, and any other status passes
            // silently.
            if (token != null) {
                Response response = null;
                try {
                    response = apiEndpoint.post(notificationRegistrationUri, new RegistrationParams(token));
                    if (response.code() == HttpURLConnection.HTTP_CREATED)
                        Log.i(getClass().getName(), "Token Updated");

                } catch (IOException e) {
                    Log.printStackTrace(e);
                } finally {
                    // Closes the body whenever a response came back, so the connection is released
                    // even when the status is unexpected.
                    if (response != null && response.body() != null) {
                        response.body().close();
                    }
                }
            }
            return null;
        }
    }

    static class NotificationUnregistrationTask extends AsyncTask<String, Void, Void> {
        private Endpoint apiEndpoint;
        private URI notificationRegistrationUri;

        public NotificationUnregistrationTask(Endpoint apiEndpoint, URI notificationRegistrationUri) {
            this.apiEndpoint = apiEndpoint;
            this.notificationRegistrationUri = notificationRegistrationUri;
        }

        @Override
        protected Void doInBackground(String... params) {

            String token = params[0];

            try {
                // Done in the background because deleteInstanceId blocks. A failure is logged, and
                // the backend delete still goes ahead with the token fetched earlier.
                FirebaseInstanceId.getInstance().deleteInstanceId();
            } catch (IOException e) {
                Log.logException(e);
            }

            if (token != null) {
                Response response;
                try {
                    response = apiEndpoint.delete(notificationRegistrationUri, new RegistrationParams(token));
                } catch (IOException e) {
                    // A network error is logged and ends the task with no retry.
                    Log.logException(e);
                    return null;
                }
                if (response != null && response.body() != null) {
                    response.body().close();
                }
            }
            return null;
        }
    }
}
