/*
 * Reloads the app configuration on each start while the application is active, then books its own
 * next start through Scheduler, so each run arranges the following one.
 */
package com.zenmebex.android.services;

import android.content.Intent;

import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.util.Log;

public class AppConfigurationSyncService extends LocalService {

	public static final String SERVICE_ID = "org.tmpa.zenmebex.orgapp.AppConfigurationSyncService";
	static final String LOG_TAG = "org.tmpa.zenmebex.orgapp.AppConfigurationSyncService";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if( getGDApplication().isApplicationActive() ) {
			Log.i(LOG_TAG, "Starting synchronization of " + AppConfiguration.class + "...");
			getGDApplication().reloadConfiguration();
		}
		// Rescheduled even when the app is inactive, so the cycle keeps going; with no extras the
		// delay is ten minutes.
		Scheduler.scheduleExecution(this, AppConfigurationSyncService.class);
		return START_NOT_STICKY;
	}

}
