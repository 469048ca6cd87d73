/*
 * Robolectric uses this subclass as the app's Application, and its onCreate prepares each test's
 * process. It drops the LocalBroadcastManager singleton that survives from earlier tests in the
 * same JVM, then registers one real GatheringSyncService binder so that bindService calls to that
 * component connect.
 */
package com.zenmebex.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenmebex.android.services.GatheringSyncService;

import org.robolectric.Robolectric;

/**
 * The app's Application as Robolectric runs it in every test (found by its name). Robolectric
 * binds no real services, so this does the host's part: activities that bind the gathering sync
 * service get the real one, as on a device.
 */
public class TestApplication extends Application {

    @Override
    public void onCreate() {
        // Each test is a new app process: receivers an earlier test left registered go with it.
        try {
            // mInstance is the manager's static singleton field; setting it to null makes the next
            // getInstance build a fresh manager.
            java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The reset comes before super.onCreate so that any receiver registered there goes to the
        // new manager.
        super.onCreate();
        GatheringSyncService service = Robolectric.buildService(GatheringSyncService.class).create().get();
        // Every bind to this component in the test gets the binder of this one service instance.
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, GatheringSyncService.class), service.onBind(new Intent()));
    }
}
