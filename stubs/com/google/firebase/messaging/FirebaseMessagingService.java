// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (written for this project, not the library).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that receives push messages. No push server is rebuilt: a caller delivers a message by
 * calling onMessageReceived.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
