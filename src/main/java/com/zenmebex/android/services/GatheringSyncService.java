/*
 * Synchronizes the resources of a gathering in the background and announces the start and end of
 * that work through local broadcasts. execute starts the service with the gathering's id.
 * onStartCommand resolves the gathering and, if it is accessible, hands it to a four-thread
 * executor. The executor cancels whatever is recorded, queues a loader for every dependent
 * resource and an unloader for every unused one, and records them in resourceSyncs, a list shared
 * across threads under its own lock. After each task it stamps the gathering's sync date once all
 * its syncs are finished; once nothing is queued or unfinished, it clears the list and sends
 * ACTION_STOP.
 */
package com.zenmebex.android.services;

import android.content.Context;
import android.content.Intent;

import com.zenmebex.android.data.ResourceDependency;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.GatheringConfiguration;
import com.zenmebex.android.util.BroadcastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GatheringSyncService extends LocalService {

	public static final String SERVICE_ID = "org.tmpa.zenmebex.orgapp.GatheringSyncService";

	static final String LOG_TAG = "org.tmpa.zenmebex.orgapp.GatheringSyncService";

	//----------------------------------------------------------------------------------------------
	// Static
	//----------------------------------------------------------------------------------------------

	public static final String ACTION_START = "org.tmpa.zenmebex.orgapp.GatheringSyncService.ACTION_START";
	public static final String ACTION_STOP = "org.tmpa.zenmebex.orgapp.GatheringSyncService.ACTION_STOP";

	/**
	 * Start the service, if it's not already running.
	 *
	 * @param context Context from which to derive {@link Intent}s for {@link android.content.IntentFilter} matching
	 * @param gathering {@link Gathering} to synchronize
	 */
	public static void execute(Context context, Gathering gathering) {
		serviceContext = context;
		Intent intent = new Intent(context, GatheringSyncService.class);
		// The id travels as an extra; onStartCommand passes the whole extras Bundle to the
		// application to look the gathering up again.
		intent.putExtra("gathering_id", gathering.getId());
		context.startService(intent);
	}

	public static Context serviceContext;


	//----------------------------------------------------------------------------------------------
	// Fields
	//----------------------------------------------------------------------------------------------

	ResourceDependencySyncExecutor executor;

	//----------------------------------------------------------------------------------------------
	// Properties
	//----------------------------------------------------------------------------------------------

	public boolean isSyncing() {
		// Answers from the executor's recorded syncs, so it is only usable after onCreate has
		// built the executor.
		return executor.isSyncing();
	}

	//----------------------------------------------------------------------------------------------
	// Service Lifecycle
	//----------------------------------------------------------------------------------------------

	@Override public void onCreate() {
		super.onCreate();
		executor = new ResourceDependencySyncExecutor();
	}

	@Override public void onDestroy() {
		// Queued syncs still run; the threads end after them.
		executor.shutdown();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing or inaccessible gathering starts nothing, and no broadcast is sent.
		Gathering gathering = getGDApplication().getGathering(intent.getExtras());
		if( gathering != null && gathering.isAccessible() )
			executor.sync(gathering);
		return START_NOT_STICKY;
	}

	//----------------------------------------------------------------------------------------------
	// ResourceDependencySyncExecutor
	//----------------------------------------------------------------------------------------------

	class ResourceDependencySyncExecutor extends ThreadPoolExecutor {

		List<ResourceSync> resourceSyncs = new ArrayList<ResourceSync>();

		ResourceDependencySyncExecutor() {
			// Four fixed threads over an unbounded queue, so every sync is accepted until
			// shutdown; prestarting lets the first batch begin without waiting for threads to be
			// created.
			super(4, 4, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
			prestartAllCoreThreads();
		}

		@Override
		protected void afterExecute(Runnable runnable, Throwable throwable) {
			super.afterExecute(runnable, throwable);
			// The cast holds because sync() is the only caller of execute and passes only
			// ResourceSync tasks; cancelled tasks also reach here after returning early.
			Gathering gathering = ((ResourceSync) runnable).getGathering();
			// Example: a gathering with three loaders gets its date only from a thread that sees
			// all three completed or cancelled.
			if( isSyncFinished(gathering) )
				gathering.setLastSyncDate(new Date());
			// Once nothing is queued and every recorded sync is finished, the list is cleared and
			// listeners get ACTION_STOP. Checked under the lock, so a batch sync() records meanwhile
			// is not cleared with it.
			synchronized (resourceSyncs) {
				if( getQueue().isEmpty() && !isSyncing() ) {
					resourceSyncs.clear();
					BroadcastUtils.sendLocal(GatheringSyncService.this, new Intent(GatheringSyncService.ACTION_STOP));
				}
			}
		}

		/**
		 * The lock is reentrant, so sync() and afterExecute can call this while already holding
		 * it.
		 */
		boolean isSyncing() {
			synchronized (resourceSyncs) {
				for( ResourceSync sync : resourceSyncs )
					if( !sync.isFinished() )
						return true;
				return false;
			}
		}

		void sync(Gathering gathering) {
			// Queued syncs of an earlier batch are marked cancelled and return at once when their
			// turn comes; ones already running keep going.
			cancelCurrentSyncs();
			// Both new syncs and old ones stay recorded until afterExecute clears the list.
			List<ResourceSync> newSyncs = new ArrayList<ResourceSync>();
			GatheringConfiguration configuration = gathering.getConfiguration();
			for( ResourceDependency dependency : configuration.getDependentResources() )
				newSyncs.add(new ResourceLoader(dependency));
			for( ResourceDependency dependency : configuration.getUnusedResources() )
				newSyncs.add(new ResourceUnloader(dependency));
			synchronized (this.resourceSyncs) {
				// cancelCurrentSyncs has just left every earlier sync finished, so this normally
				// holds and each batch sends ACTION_START.
				if( !isSyncing() )
					BroadcastUtils.sendLocal(GatheringSyncService.this, new Intent(GatheringSyncService.ACTION_START));
				this.resourceSyncs.addAll(newSyncs);
			}
			// Tasks are recorded before they are executed, so a quick task's afterExecute still
			// sees its siblings as unfinished and does not send ACTION_STOP early.
			for( ResourceSync sync : newSyncs )
				execute(sync);
		}

		void cancelCurrentSyncs() {
			synchronized (resourceSyncs) {
				for( ResourceSync sync : resourceSyncs )
					sync.cancel();
			}
		}

		/**
		 * Matches by id rather than by object, so syncs built from another Gathering instance with
		 * the same id also count.
		 */
		private boolean isSyncFinished(Gathering gathering) {
			synchronized (resourceSyncs) {
				for( ResourceSync sync : resourceSyncs )
					if( sync.getGathering().getId() == gathering.getId() && !sync.isFinished() )
						return false;
			}
			return true;
		}
	}

	//----------------------------------------------------------------------------------------------
	// ResourceSync - Abstract
	//----------------------------------------------------------------------------------------------

	abstract class ResourceSync implements Runnable {

		/**
		 * Volatile because a pool thread writes these flags while other threads read them through
		 * isFinished.
		 */
		volatile boolean completed = false;
		volatile boolean cancelled = false;

		final ResourceDependency dependency;

		ResourceSync(ResourceDependency dependency) {
			this.dependency = dependency;
		}

		protected abstract void sync();

		public void cancel() {
			// A completed sync stays uncancelled. A running one is not interrupted, but it counts
			// as finished from here on, even while its sync() may still be working.
			cancelled = !completed;
		}

		public Gathering getGathering() {
			return dependency.getGathering();
		}

		public boolean isFinished() {
			return cancelled || completed;
		}

		@Override
		public void run() {
			if( cancelled )
				return;
			try {
				sync();
			} finally {
				// Set in finally so a throwing sync still counts as finished and cannot hold back
				// ACTION_STOP; the exception itself still reaches afterExecute.
				completed = true;
			}
		}
	}

	//----------------------------------------------------------------------------------------------
	// ResourceLoader
	//----------------------------------------------------------------------------------------------

	class ResourceLoader extends ResourceSync {

		ResourceLoader(ResourceDependency dependency) {
			super(dependency);
		}

		@Override
		public void sync() {
			dependency.load(getApplicationContext(), getResources());
		}
	}

	//----------------------------------------------------------------------------------------------
	// ResourceUnloader
	//----------------------------------------------------------------------------------------------

	class ResourceUnloader extends ResourceSync {

		ResourceUnloader(ResourceDependency dependency) {
			super(dependency);
		}

		@Override
		public void sync() {
			dependency.getGathering().getETagStore().remove(dependency.getResourceId());
			dependency.unload(getContentResolver());
		}
	}
}
