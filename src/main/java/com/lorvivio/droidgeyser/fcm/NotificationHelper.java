/*
 * The channel is registered when the helper is constructed, so any helper is ready to post.
 * getNotification returns the builder unbuilt, so callers can add to it before notify builds and
 * posts it.
 */
package com.lorvivio.droidgeyser.fcm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import com.lorvivio.droidgeyser.R;

/**
 * Posts push messages on Android O and later: makes the app's notification channel and builds
 * notifications on it.
 */
@TargetApi(Build.VERSION_CODES.O)
public class NotificationHelper extends ContextWrapper {

    private static final String CHANNEL_ID = "com.lorvivio.geyser.ONE";
    private static final String CHANNEL_NAME = "Geyser";

    private NotificationManager manager;

    public NotificationHelper(Context context) {
        super(context);
        // Registering an id that already exists makes no second channel, so creating a new helper
        // for each message is harmless.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT);
        getManager().createNotificationChannel(channel);
    }

    public Notification.Builder getNotification(String title, String body) {
        return new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.lorvivio_smart_logo)
                .setAutoCancel(true);
    }

    public void notify(int id, Notification.Builder notification) {
        // Posting with an id that is already showing replaces that notification instead of adding
        // another.
        getManager().notify(id, notification.build());
    }

    private NotificationManager getManager() {
        // The manager is looked up once and cached; the constructor's getManager call is normally
        // the one that fills it.
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }
}
