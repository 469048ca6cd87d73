/*
 * Base for the app's in-process services: binding returns a binder whose getService hands back the
 * service instance itself, and subclasses get the Application cast to the app's own type.
 */
package com.zenmebex.android.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zenmebex.android.Application;

public class LocalService extends Service {

	final IBinder binder = new LocalBinder();

	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Assumes the app's Application class is com.zenmebex.android.Application.
	 */
	protected Application getGDApplication() {
		return (Application) getApplication();
	}

	public class LocalBinder extends Binder {
		public LocalService getService() {
			return LocalService.this;
		}
	}
}
