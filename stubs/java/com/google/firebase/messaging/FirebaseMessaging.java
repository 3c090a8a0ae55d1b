/*
 * Stand-in for Firebase Cloud Messaging (Google's push service is not rebuilt here). The host
 * (or a test, doing its part) delivers messages and new tokens to the app's service.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    /** The token is made once and stays the same for this process. */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
