// Stand-in for Firebase Cloud Messaging com.google.firebase.messaging.FirebaseMessagingService: a plain service;
// nothing delivers messages here, so a test hands a RemoteMessage to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
