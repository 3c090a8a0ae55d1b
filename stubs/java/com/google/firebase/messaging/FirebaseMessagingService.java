/*
 * Stand-in for Firebase Cloud Messaging (Google's push service is not rebuilt here). The host
 * (or a test, doing its part) delivers messages and new tokens to the app's service.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
