/*
 * Stand-in for Firebase's instance id (Google's push registration servers are not reached from
 * here): the id and token are a random UUID made on this device and kept for the process until
 * deleteInstanceId. Only the members the app calls.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        // No check here; the library throws IllegalStateException when the default FirebaseApp was
        // never initialized.
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Completes with this process's token, making a new one after a delete.
     */
    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        final String result = token;
        return new Task<>(() -> result);
    }

    /**
     * Forgets the token. IOException is declared as the app expects it; this stand-in never
     * throws it.
     */
    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}
