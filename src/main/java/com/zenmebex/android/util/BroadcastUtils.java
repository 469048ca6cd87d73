/*
 * Routes sending, registering and unregistering through the same process-wide
 * LocalBroadcastManager instance, so a receiver registered here hears intents sent here.
 */
package com.zenmebex.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Broadcasts that stay inside the app's process. They may be sent from any thread; receivers run
 * on the main thread.
 */
public class BroadcastUtils {

    /**
     * Delivery is queued, so receivers run later on the main thread, not inside this call.
     */
    public static void sendLocal(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Each receiver must later be unregistered through the same manager, or it stays referenced
     * and keeps receiving.
     */
    public static void registerLocalBroadcastReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public static void unregisterLocalBroadcastReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
