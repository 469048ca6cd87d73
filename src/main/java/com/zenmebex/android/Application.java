/*
 * Process-wide state shared by all screens: the API endpoint, preferences, the current
 * identification, the loaded app configuration and the id of the active gathering. onCreate builds
 * the endpoint and preferences and starts counting started activities. reloadConfiguration loads
 * the configuration on a single background thread and publishes it on the main thread, where
 * getGathering and the other lookups read it. userProfile and openParticipateDialog build on the
 * active gathering, which setActiveGathering chooses by id.
 */
package com.zenmebex.android;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.zenmebex.android.activities.AttendeeProfileEditActivity;
import com.zenmebex.android.api.Endpoint;
import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.AttendeeProfileProvider;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.NotificationsHelper;
import com.zenmebex.android.util.PreferencesHelper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class Application extends android.app.Application {

    static final String LOG_TAG = "org.tmpa.zenmebex.orgapp.Application";

    /**
     * One thread runs the loads, so two reloads run one after the other and never overlap.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Endpoint apiEndpoint;
    private PreferencesHelper preferences;
    /**
     * Starts with an empty identification, so isAuthenticated is false until authenticated is
     * called.
     */
    private Identification identification = new Identification();
    /**
     * Volatile, because isAppConfigurationLoaded and the lookups may read it from threads other
     * than the main thread that writes it.
     */
    private volatile AppConfiguration appConfiguration;
    /**
     * Stays 0 until setActiveGathering runs, and getGathering then matches only a gathering whose
     * id is 0.
     */
    private long activeGatheringId;
    /**
     * Only the lifecycle callbacks change this count, and they run on the main thread.
     */
    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        apiEndpoint = new Endpoint(getString(R.string.client_authentication));
        preferences = new PreferencesHelper(this, getSharedPreferences("application", MODE_PRIVATE));
        NotificationsHelper.createNotificationChannels(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(android.app.Activity a, Bundle b) { }
            // Started and stopped calls come in pairs, so the count equals the number of screens
            // between onStart and onStop.
            @Override public void onActivityStarted(android.app.Activity a) { startedActivities++; }
            @Override public void onActivityResumed(android.app.Activity a) { }
            @Override public void onActivityPaused(android.app.Activity a) { }
            @Override public void onActivityStopped(android.app.Activity a) { startedActivities--; }
            @Override public void onActivitySaveInstanceState(android.app.Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(android.app.Activity a) { }
        });
    }

    /** True while one of the app's screens is started. */
    public boolean isApplicationActive() {
        // While one screen hands off to another, the new one starts before the old one stops, so
        // the count does not drop to 0 in between.
        return startedActivities > 0;
    }

    public Identification getIdentification() {
        return identification;
    }

    public boolean isAuthenticated() {
        return identification.isAuthenticated();
    }

    /** Stores the identification and hands it to every endpoint in use. */
    public void authenticated(Identification identification) {
        this.identification = identification;
        // The endpoint keeps its own reference, so replacing the identification without calling
        // this method would leave requests using the old one.
        apiEndpoint.setIdentification(identification);
    }

    public Endpoint getAPIEndpoint() {
        return apiEndpoint;
    }

    public PreferencesHelper getPreferences() {
        return preferences;
    }

    public boolean isAppConfigurationLoaded() {
        return appConfiguration != null;
    }

    public AppConfiguration getAppConfiguration() {
        return appConfiguration;
    }

    /** Reloads the app configuration in the background. */
    public void reloadConfiguration() {
        reloadConfiguration(this, (o) -> { });
    }

    /**
     * Reloads the app configuration in the background, then calls back on the main thread with
     * the configuration, or null when it could not be loaded.
     */
    public void reloadConfiguration(android.content.Context context, Consumer<Object> callback) {
        // Created on the calling thread and bound to the main looper, so the callback always runs
        // on the main thread.
        Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            AppConfiguration loaded = null;
            try {
                // Only an IOException is caught and logged; the result then stays null.
                loaded = AppConfiguration.load(this, apiEndpoint);
            } catch (IOException e) {
                Log.w(LOG_TAG, "The app configuration could not be loaded: " + e.getMessage());
            }
            // Copied into a new local variable because lambdas capture only effectively final
            // values, and loaded is reassigned inside the try.
            AppConfiguration result = loaded;
            main.post(() -> {
                if (result != null) {
                    // A failed load leaves the previous configuration in place, while the callback
                    // still receives null.
                    appConfiguration = result;
                }
                callback.accept(result);
            });
        });
    }

    /** The gathering named by the extras' "gathering_id", else the active one; null if unknown. */
    public Gathering getGathering(Bundle extras) {
        // A missing key falls back to the active id, so an intent without "gathering_id" resolves
        // to the active gathering.
        long id = extras != null ? extras.getLong("gathering_id", activeGatheringId) : activeGatheringId;
        if (appConfiguration != null) {
            for (Gathering gathering : appConfiguration.getGatherings()) {
                if (gathering.getId() == id) {
                    return gathering;
                }
            }
        }
        return null;
    }

    public Gathering getActiveGathering() {
        return getGathering(null);
    }

    public void setActiveGathering(Gathering gathering) {
        // Only the id is stored; the Gathering object is looked up again from the current
        // configuration on every read, so a reload takes effect at once.
        activeGatheringId = gathering.getId();
    }

    /** The first row of the active gathering's profile, or empty values when there is none. */
    public ContentValues userProfile() {
        ContentValues profile = new ContentValues();
        Gathering gathering = getActiveGathering();
        if (gathering != null) {
            // Try-with-resources closes the cursor; a null cursor or an empty result leaves the
            // values empty.
            try (Cursor cursor = getContentResolver().query(AttendeeProfileProvider.getContentUri(gathering.getId()), null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    DatabaseUtils.cursorRowToContentValues(cursor, profile);
                }
            }
        }
        return profile;
    }

    /** Asks a user without a profile to create one before taking part. */
    public void openParticipateDialog(android.app.Activity activity) {
        // Choosing the positive button opens the profile editor; "not now" only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.participate_title)
                .setMessage(R.string.participate_message)
                .setPositiveButton(R.string.participate_create_profile, (dialog, which) ->
                        activity.startActivity(new Intent(activity, AttendeeProfileEditActivity.class)))
                .setNegativeButton(R.string.not_now, null)
                .show();
    }
}
