/*
 * Binds a caller to GatheringSyncService and turns the service's ACTION_START and ACTION_STOP
 * local broadcasts into onSyncStarted and onSyncStopped calls for subclasses. bindToService both
 * binds and registers the receiver, and unbindFromService undoes both, so the two are meant to be
 * paired. The service field stays null until onServiceConnected runs, so a broadcast that arrives
 * before then passes null to the callbacks.
 */
package com.zenmebex.android.services;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenmebex.android.util.BroadcastUtils;

public abstract class GatheringSyncServiceConnection extends BroadcastReceiver implements ServiceConnection {

	protected GatheringSyncService service;
	protected boolean boundToService;
	protected Context context;

	public GatheringSyncServiceConnection(Context context, boolean autobind) {
		this.context = context;
		if( autobind )
			bindToService();
	}

	public void bindToService() {
		// BIND_AUTO_CREATE creates the service if it is not running; the result records whether
		// the bind request was accepted, before any connection arrives.
		boundToService = context.bindService(new Intent(context, GatheringSyncService.class), this, Context.BIND_AUTO_CREATE);
		IntentFilter filter = new IntentFilter();
		filter.addAction(GatheringSyncService.ACTION_START);
		filter.addAction(GatheringSyncService.ACTION_STOP);
		BroadcastUtils.registerLocalBroadcastReceiver(context, this, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if( intent.getAction().equals(GatheringSyncService.ACTION_START) )
			onSyncStarted(service);
		else if( intent.getAction().equals(GatheringSyncService.ACTION_STOP) )
			onSyncStopped(service);
	}

	protected abstract void onSyncStarted(GatheringSyncService service);

	protected abstract void onSyncStopped(GatheringSyncService service);

	@Override
	public void onServiceConnected(ComponentName name, IBinder iBinder) {
		// The cast holds only for a binder from a LocalService in this same process.
		service = (GatheringSyncService) ((LocalService.LocalBinder) iBinder).getService();
		boundToService = true;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// service keeps its last reference after a disconnect.
		boundToService = false;
	}

	public void unbindFromService() {
		// boundToService is set once bindService has bound, so unbinding before the connection
		// arrives still unbinds. The receiver is always unregistered.
		if( boundToService )
			context.unbindService(this);
		BroadcastUtils.unregisterLocalBroadcastReceiver(context, this);
		boundToService = false;
	}
}
