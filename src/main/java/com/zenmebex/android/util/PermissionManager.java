/*
 * Asks for runtime permissions and reports denials with toasts. Each request method collects only
 * the permissions not yet granted and passes them to requestPermissions. That method shows an
 * explanation toast and calls the system request on API 23 and later. An empty list, or an older
 * platform, makes no request, so no result arrives. onResult is meant to be called from the
 * activity's permission callback and picks its denial message by request code, so callers must
 * pass the codes it expects.
 */
package com.zenmebex.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionManager {

    /**
     * Camera and storage are asked for together, but only the camera result decides the denial
     * toast in onResult.
     */
    public static void requestCameraPermission(Activity activity, int requestCode) {

        List<String> permissions = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        requestPermissions(activity, requestCode, permissions, "Camera and Storage permissions are required to capture and save photos");

    }

    public static void requestWriteContactsPermission(Activity activity, int requestCode) {

        requestPermission(activity, requestCode, Manifest.permission.WRITE_CONTACTS, "Contacts permission is required to export to your local contacts");

    }
    /**
     * Read and write are asked for under one request code, and a denial of either gives one toast.
     */
    public static void requestReadWriteCalendarPermission(Activity activity, int requestCode) {

        List<String> permissions = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_CALENDAR);
        }
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_CALENDAR);
        }

        requestPermissions(activity, requestCode, permissions, "Calendar permissions are required to save to your local calendar");

    }

    public static void requestWriteExternalStoragePermission(Activity activity, int requestCode) {

        requestPermission(activity, requestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE, "Storage permission is required to store and display image files");

    }

    /**
     * Single-permission form of the list helpers above, used for contacts and storage.
     */
    static void requestPermission(Activity activity, int requestCode, String permission, String explanation) {
        List<String> permissions = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(activity,
                permission) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(permission);
        }

        requestPermissions(activity, requestCode, permissions, explanation);
    }

    static void requestPermissions(Activity activity, int requestCode, List<String> permissions, String explanation) {
        if(!permissions.isEmpty()){
            // Below API 23 permissions are granted at install time, so nothing is shown or
            // requested.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Toast.makeText(activity, explanation, Toast.LENGTH_LONG).show();
                activity.requestPermissions(permissions.toArray(new String[permissions.size()]), requestCode);
            }
        }
    }

    public static void onResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

        // Every known permission starts as granted, so any permission missing from the result
        // arrays counts as granted, such as one skipped because it was already held. For example,
        // a camera request where only storage was missing returns just storage; CAMERA keeps its
        // granted default, and no camera toast appears.
        Map<String, Integer> perms = new HashMap<>();
        perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.WRITE_CONTACTS, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.READ_CALENDAR, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.WRITE_CALENDAR, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

        // permissions and grantResults are read pairwise by index.
        for (int i = 0; i < permissions.length; i++) {
            perms.put(permissions[i], grantResults[i]);
        }

        String message;
        // Request codes: 100 storage, 101 contacts, 102 calendar, 103 camera
        switch (requestCode) {
            // Any other request code matches no case and shows nothing.
            case 103:
                if (!perms.get(Manifest.permission.CAMERA).equals(PackageManager.PERMISSION_GRANTED)) {
                    message = "Sorry, camera permission is required to capture and save photos";
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
                break;
            case 102:
                boolean readCalendar = perms.get(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
                boolean writeCalendar = perms.get(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;

                if (!readCalendar || !writeCalendar) {
                    message = "Sorry, calendar permissions are required to save to your local calendar";
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
                break;

            case 101:
                boolean contactsPermissionResult = perms.get(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;

                if (!contactsPermissionResult) {
                    message = "Sorry, contacts permission is required to export to your local contacts";
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
                break;
            case 100:
                boolean writeExternalPermissionResult = perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

                if (!writeExternalPermissionResult) {
                    message = "Sorry, storage permission is required to store and display image files";
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
        }
    }
}
