/*
 * Pauses a set of loaders while a gathering sync runs and resumes them when it ends, reacting to
 * GatheringSyncService's ACTION_START and ACTION_STOP broadcasts. The loader ids are fixed at
 * construction and looked up in the LoaderManager on each event.
 */
package com.zenmebex.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

public class GatheringSyncMonitor extends BroadcastReceiver {

	final LoaderManager loaderManager;
	final int[] loaderIds;

	public GatheringSyncMonitor(LoaderManager loaderManager, int... loaderIds) {
		this.loaderManager = loaderManager;
		this.loaderIds = loaderIds;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if( intent.getAction().equals(GatheringSyncService.ACTION_START) )
			stopLoaders();
		else if( intent.getAction().equals(GatheringSyncService.ACTION_STOP) )
			startLoaders();
	}

	public void startLoaders() {
		for(int id : loaderIds) {
			Loader<Object> loader = loaderManager.getLoader(id);
			// Ids with no loader created yet are skipped, so the monitor can be registered before
			// the loaders exist.
			if( loader != null ) {
				loader.startLoading();
			}
		}
	}

	public void stopLoaders() {
		for(int id : loaderIds) {
			Loader<Object> loader = loaderManager.getLoader(id);
			if( loader != null )
				loader.stopLoading();
		}
	}
}
