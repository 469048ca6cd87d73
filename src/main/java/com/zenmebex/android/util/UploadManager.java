package com.zenmebex.android.util;

import android.content.Context;

import com.zenmebex.android.services.UserEntityUploadService;

public class UploadManager {

    /**
     * Starts an upload of every accessible gathering's changed rows now. Safe from background
     * threads; the service then reschedules itself.
     */
    public static void scheduleUpload(Context context) {
        UserEntityUploadService.execute(context.getApplicationContext());
    }
}
