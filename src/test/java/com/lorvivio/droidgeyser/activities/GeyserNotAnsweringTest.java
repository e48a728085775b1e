package com.lorvivio.droidgeyser.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.TestSupport;
import com.lorvivio.droidgeyser.database_services.db_files.DBHelper;
import com.lorvivio.droidgeyser.utils.ConstantUtils;
import com.lorvivio.droidgeyser.utils.TcpSocketConnection;

import heater.DeviceServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The heater screen for a configured heater that does not answer at its stored address. */
@RunWith(RobolectricTestRunner.class)
public class GeyserNotAnsweringTest {

    /**
     * Binds port 0 on loopback so the system picks a free port, then closes the socket on return,
     * leaving nothing listening on the number given back.
     */
    static String freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return String.valueOf(socket.getLocalPort());
        }
    }

    @Test
    public void heaterSilentOnTcpAndUdpSaysNotResponding() throws IOException {
        TestSupport.startStandIns();
        TestSupport.loopbackWifi();
        TestSupport.wifiConnected();
        TcpSocketConnection.closeSocket();
        ConstantUtils.oldIP = "";
        // The MAC is lowercased once, so storing, the lookup and MAC_ID all use the same string.
        String mac = TestSupport.freshMac().toLowerCase();
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.storeMacIdToDb("Attic", mac, "127.0.0.1", "station_mode", 1, 0, "HomeNet", "");
        String port = ConstantUtils.PORT;
        // With no listener on this port the TCP connection fails. The old value is restored in
        // finally even if an assertion fails.
        ConstantUtils.PORT = freePort();
        try {
            ConstantUtils.MAC_ID = mac;
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), geyser.class)
                    .putExtra("bundle", db.getDeviceByMacid(mac));
            geyser activity = Robolectric.buildActivity(geyser.class, intent).setup().get();
            // TCP refused: the screen looks for the heater's address by UDP
            TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                    && TestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                    .contains(activity.getString(R.string.fetching_ip_address)));
            Dialog fetching = ShadowDialog.getLatestDialog();
            // No answer in 15 s: the heater is not responding, and OK leaves the screen
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            assertTrue(!fetching.isShowing());
            AlertDialog notResponding = (AlertDialog) ShadowDialog.getLatestDialog();
            // The alert must show exactly these three texts, title, message and OK, in this order.
            assertEquals(Arrays.asList(activity.getString(R.string.information),
                    activity.getString(R.string.geyser_not_responding), activity.getString(R.string.ok)),
                    TestSupport.visibleTexts(notResponding.getWindow().getDecorView()));
            notResponding.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());

            // The heater answers discovery but still refuses TCP at the address found: not
            // responding at once
            DeviceServer udpOnly = DeviceServer.start(Integer.parseInt(freePort()),
                    Integer.parseInt(ConstantUtils.PORT));
            try {
                geyser again = Robolectric.buildActivity(geyser.class, intent).setup().get();
                // Comparing against the first alert ensures that a new not-responding alert
                // appeared for the second screen.
                TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != notResponding
                        && TestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                        .contains(again.getString(R.string.geyser_not_responding)));
            } finally {
                udpOnly.stop();
            }
        } finally {
            ConstantUtils.PORT = port;
        }
    }
}
