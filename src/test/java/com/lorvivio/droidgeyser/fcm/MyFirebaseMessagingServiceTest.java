/*
 * A single end-to-end push check. Opening the geyser screen for a fresh MAC must register this
 * install's token with the cloud, and MyFirebaseMessagingService must turn a message's
 * notification part into a posted notification. Registration is proven by deleting the token
 * through the API. Posting is proven by the shadow NotificationManager's count and the
 * notification it stores.
 */
package com.lorvivio.droidgeyser.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.lorvivio.droidgeyser.TestSupport;
import com.lorvivio.droidgeyser.activities.geyser;
import com.lorvivio.droidgeyser.model.Device;
import com.lorvivio.droidgeyser.rest.DeleteTokenId;
import com.lorvivio.droidgeyser.rest.RestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push: the heater screen registers this install's token for its MAC, and a message's notification part becomes a notification. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void heaterScreenRegistersTokenAndMessageIsPosted() {
        TestSupport.startStandIns();
        String mac = TestSupport.freshMac();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), geyser.class)
                .putExtra("bundle", new Device("Hall heater", mac, "127.0.0.1", "station_mode", 1, false, "HomeNet"));
        // setup() runs geyser's lifecycle; registration finishes later, so it is polled for below.
        Robolectric.buildActivity(geyser.class, intent).setup();
        // The cloud holds the install's token for the MAC exactly when it can delete it.
        DeleteTokenId registered = new DeleteTokenId(mac, FirebaseInstanceId.getInstance().getToken(), "Android");
        // Each poll tries the delete. Any message other than "success" means the token is not
        // registered yet, and idleUntil tries again; the poll that succeeds also removes the
        // registration.
        TestSupport.idleUntil(() -> "success".equals(
                new RestClient().getApiService().deleteId(registered).toBlocking().first().getMessage()));

        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A message with a data payload alone has no notification part: nothing is posted
        service.onMessageReceived(new RemoteMessage("cloud", null) {
            @Override
            public RemoteMessage.Notification getNotification() {
                return null;
            }
        });
        // The count is still 0, so a null notification part posts nothing.
        assertEquals(0, shadowOf(manager).size());
        service.onMessageReceived(new RemoteMessage("cloud", "Hall heater reached 60°C"));
        assertEquals(1, shadowOf(manager).size());
        // Stored under id 101, with a fixed title whatever the message, the body as the text, and
        // the app's channel id.
        Notification notification = shadowOf(manager).getNotification(101);
        assertEquals("Standard Heater", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hall heater reached 60°C", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("com.lorvivio.geyser.ONE", notification.getChannelId());
    }
}
