/*
 * Uploads the data of every accessible gathering in the background. Each start books the next one
 * through Scheduler and queues a single task. That task walks the configured gatherings and runs a
 * GatheringUploader for each, one after another on its own thread.
 */
package com.zenmebex.android.services;

import android.content.Context;
import android.content.Intent;

import com.zenmebex.android.api.GatheringUploader;
import com.zenmebex.android.data.configuration.Gathering;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UserEntityUploadService extends LocalService {

	public static void execute(Context context) {
		context.startService(new Intent(context, UserEntityUploadService.class));
	}

	ThreadPoolExecutor executor;

	@Override
	public void onCreate() {
		super.onCreate();
		// With an unbounded queue the pool never grows past its two core threads, so at most two
		// upload passes run at once and further starts wait.
		executor = new ThreadPoolExecutor(2, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	}

	@Override
	public void onDestroy() {
		// Queued uploads still run; the threads end after them.
		executor.shutdown();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		executor.execute(uploadEverything());
		return START_NOT_STICKY;
	}

	Runnable uploadEverything() {
		// Booked on the calling thread when the task is built, so the next start is set even if
		// the uploads later fail.
		Scheduler.scheduleExecution(this, this.getClass());
		return new Runnable() {
			@Override public void run() {
				for( Gathering gathering : getGDApplication().getAppConfiguration().getGatherings() )
					if( gathering.isAccessible() )
						uploadResources(gathering).run();
			}
		};
	}

	Runnable uploadResources(final Gathering gathering) {
		return new Runnable() {
			@Override public void run() {
				new GatheringUploader(getApplicationContext(), getResources(), gathering).upload();
			}
		};
	}
}
