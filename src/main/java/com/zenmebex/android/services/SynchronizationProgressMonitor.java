/*
 * Shows the activity's indeterminate progress indicator while a gathering sync runs and hides it
 * when the sync stops. Nothing is bound on construction, so the owner must call bindToService.
 */
package com.zenmebex.android.services;

import android.content.ComponentName;
import android.os.IBinder;

import com.zenmebex.android.Activity;

public class SynchronizationProgressMonitor extends GatheringSyncServiceConnection {

	protected Activity activity;

	public SynchronizationProgressMonitor(Activity activity) {
        super(activity, false);
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		super.onServiceConnected(componentName, iBinder);
		// Catches up with a sync already under way, whose ACTION_START may have gone out before
		// this receiver was listening.
		if( service.isSyncing() )
			onSyncStarted(service);
	}

	protected void onSyncStarted(GatheringSyncService syncService) {
		if( !activity.disableIndeterminateProgressBar )
			activity.setSupportProgressBarIndeterminateVisibility(true);
	}

	protected void onSyncStopped(GatheringSyncService syncService) {
		activity.setSupportProgressBarIndeterminateVisibility(false);
	}
}
