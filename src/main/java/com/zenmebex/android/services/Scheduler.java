/*
 * Books and cancels one-shot AlarmManager starts of a service. Each service class has a single
 * alarm slot: the PendingIntent is built from the service's component with request code 0, so
 * scheduling again replaces the earlier alarm and cancelExecution removes it.
 */
package com.zenmebex.android.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;

import com.zenmebex.android.util.Log;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class Scheduler {

	/**
	 * Used when no minutes value is given, as with the two-argument overload.
	 */
	public static int DEFAULT_DELAY_MINUTES = 10;

	static final String LOG_TAG = "org.tmpa.zenmebex.orgapp.Scheduler";

	public static void cancelExecution(Context context, Class<? extends Service> serviceClass) {
		Intent intent = new Intent(context, serviceClass);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	public static void scheduleExecution(Context context, Class<? extends Service> serviceClass) {
		scheduleExecution(context, serviceClass, new Bundle(0));
	}

	public static void scheduleExecution(Context context, Class<? extends Service> serviceClass, Bundle extras) {
		// Example: an empty Bundle gives 10 minutes; a Bundle whose minutes value is 3 gives 3.
		scheduleExecution(context, serviceClass, extras.getInt("minutes", DEFAULT_DELAY_MINUTES), TimeUnit.MINUTES);
	}

	public static void scheduleExecution(Context context, Class<? extends Service> serviceClass, int delay, TimeUnit units) {
		final Intent intent = new Intent(context, serviceClass);
		final Calendar calendar = Calendar.getInstance();
		// Only SECONDS is treated as seconds; any other unit, even HOURS, is read as minutes.
		if( units == TimeUnit.SECONDS ) {
			intent.putExtra("seconds", delay);
			calendar.add(Calendar.SECOND, delay);
		} else {
			intent.putExtra("minutes", delay);
			calendar.add(Calendar.MINUTE, delay);
		}
		final PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC uses wall-clock time and does not wake the device, so the start can come later than
		// the logged time.
		alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
		Log.i(
				LOG_TAG, "Scheduled " + serviceClass + " to run at " +
					DateFormat.getTimeFormat(context).format(calendar.getTime())
		);
	}
}
