/*
 * Turns incoming FCM messages into a system notification that opens the app. onMessageReceived
 * hands the notification body to postNotification. On Android O and later, postNotification has
 * NotificationHelper build the notification and posts it with id 101, but only when the builder is
 * non-null. On older versions it falls back to sendNotification, which posts with id 0. Each path
 * reuses one fixed id, so a new message replaces the earlier notification from that path instead
 * of stacking. foregrounded is independent of this flow and reports whether the app process is
 * currently foreground or visible.
 */
package com.lorvivio.droidgeyser.fcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorvivio.droidgeyser.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param message Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(final RemoteMessage message) {
        // Only the notification body is used; any data payload in the message is ignored, so a
        // message without a notification part posts nothing.
        Log.d(TAG, "From: " + message.getFrom());
        if (message.getNotification() == null) {
            return;
        }

        Log.d(TAG, "Notification Message Body: " + message.getNotification().getBody());
        postNotification(message.getNotification().getBody());
    }

    private void sendNotification(String messageBody) {

        Intent i = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
        // CLEAR_TOP means that if the launch activity is already in the task, the activities above
        // it are finished instead of a second copy being stacked.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire only once, so tapping the notification a
        // second time sends nothing.
        PendingIntent pi = PendingIntent.getActivity(this, 0,
                i, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // This builder only runs below Android O, where NotificationCompat ignores the channel id.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "com.lorvivio.geyser.ONE")
                .setSmallIcon(R.drawable.lorvivio_smart_logo)
                .setContentTitle("Standard Heater")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pi);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notificationBuilder.build());
    }

    public void postNotification(String msg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper notificationHelper = new NotificationHelper(this);

            Notification.Builder nb = notificationHelper.getNotification("Standard Heater", msg);
            if (nb != null) {
                notificationHelper.notify(101, nb);
            }
        } else {
            sendNotification(msg);
        }
    }

    /**
     * getMyMemoryState fills the info for this process. The result is true only for
     * IMPORTANCE_FOREGROUND or IMPORTANCE_VISIBLE, and false for any background or cached level.
     */
    public boolean foregrounded() {
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);

        return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
    }

}
