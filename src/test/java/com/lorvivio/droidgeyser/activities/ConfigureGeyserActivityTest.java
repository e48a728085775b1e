/*
 * Runs ConfigureGeyserActivity's heater setup end to end against the local heater and cloud
 * servers. The heater is named on its access point, the home router is picked from a Wi-Fi scan
 * and its credentials reach the heater over TCP. The heater is then found by UDP on the home
 * network and its configuration uploaded to the cloud. Each step is checked in the DBHelper record
 * for the heater's lowercase MAC, whose mode goes from soft_ap to station_mode. A second test
 * leaves the screen during the wait for the network and checks that no alert dialog stays showing.
 */
package com.lorvivio.droidgeyser.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.TestSupport;
import com.lorvivio.droidgeyser.database_services.db_files.DBHelper;
import com.lorvivio.droidgeyser.model.Device;
import com.lorvivio.droidgeyser.rest.AddConfigRequest;
import com.lorvivio.droidgeyser.rest.GeyserConfig;
import com.lorvivio.droidgeyser.rest.RestClient;
import com.lorvivio.droidgeyser.utils.ConstantUtils;
import com.triggertrap.seekarc.SeekArc;

import heater.Heaters;

import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigureGeyserActivityTest {

    /** A fresh heater MAC as 12 hex digits. */
    static String bssid(String mac) {
        // Lowercases the MAC and puts a colon after each pair of characters except the last; for
        // example "0A1B2C3D4E5F" becomes "0a:1b:2c:3d:4e:5f", since the lookahead keeps the final
        // pair "5F" unmarked.
        return mac.toLowerCase().replaceAll("(..)(?!$)", "$1:");
    }

    /** What the Wi-Fi scan finds: the home router and the heater's access point. */
    static void scanFinds() {
        // loopbackWifi returns the shadowed WifiManager, so the scan results set on it are what
        // the screen's scan reads.
        WifiManager wifi = TestSupport.loopbackWifi();
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "0a:99:99:99:99:01", "[WPA2-PSK-CCMP][ESS]", -50, 2412),
                ShadowScanResult.newInstance("DROID_GEYSER", "0a:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2437))));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays out the scanned networks and taps the first, the router; returns its password sheet. */
    private static Dialog pickHomeNet(ConfigureGeyserActivity activity) {
        RecyclerView list = activity.findViewById(R.id.wifi_devices_list);
        // The list is measured and laid out by hand so its rows exist as children before one is
        // tapped.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // visibleTexts lists texts in layout order, so its first entry comes from row 0, which
        // must be the router.
        assertEquals("HomeNet", TestSupport.visibleTexts(list).get(0));
        list.getChildAt(0).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void namesConfiguresDiscoversUploadsAndListsTheHeater() throws Exception {
        TestSupport.startStandIns();
        String token = TestSupport.signIn("Cora", "cora@example.com", "pw1");
        TestSupport.wifiConnected();
        String mac = TestSupport.freshMac();
        Heaters.Heater heater = Heaters.get(mac);
        // The heater's clock starts 3 h (10,800,000 ms) off; after setup it must be within 120,000
        // ms, which shows the phone sent it the time.
        heater.clockOffset = 3 * 3600_000L;
        scanFinds();
        TestSupport.onNetwork("DROID_GEYSER", bssid(mac));
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // A device already stored as Kitchen makes that name taken for the naming check below.
        db.storeMacIdToDb("Kitchen", "0A0000000009", "127.0.0.1", "station_mode", 1, 0, "HomeNet", "");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigureGeyserActivity.class)
                .putExtra("SSID", "DROID_GEYSER").putExtra("password", "Standard1234");
        ActivityController<ConfigureGeyserActivity> screen = Robolectric.buildActivity(ConfigureGeyserActivity.class, intent).setup();
        ConfigureGeyserActivity activity = screen.get();

        // Name: empty and taken names are refused, a new one stores the heater on its access point
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText nameField = name.findViewById(R.id.edit_device_name);
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.enter_geyser_name), nameField.getError().toString());
        nameField.setText("Kitchen");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.name_already_exists), nameField.getError().toString());
        nameField.setText("Bathroom");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(name.isShowing());
        // Right after naming, the heater is stored under its lowercase MAC in soft_ap mode at
        // ConstantUtils.SOFTAP_IP.
        Device stored = db.getDeviceByMacid(mac.toLowerCase());
        assertEquals("Bathroom", stored.getName());
        assertEquals("soft_ap", stored.getMode());
        assertEquals(ConstantUtils.SOFTAP_IP, stored.getIpAddress());

        // A tap that lands as Refresh replaces the network list is dropped
        RecyclerView list = activity.findViewById(R.id.wifi_devices_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The row is kept before Refresh rebuilds the list, so its click lands on a row the new
        // list no longer holds.
        View stale = list.getChildAt(0);
        activity.findViewById(R.id.image_refresh_wifi_list).performClick();
        stale.performClick();

        // The network list from the scan; pick the router and give its password
        Dialog sheet = pickHomeNet(activity);
        EditText password = sheet.findViewById(R.id.password_edit_text);
        sheet.findViewById(R.id.ok_button).performClick();
        assertEquals(activity.getString(R.string.enter_password), password.getError().toString());
        password.setText("router-pass");
        sheet.findViewById(R.id.ok_button).performClick();

        // TCP: the time (1002), then the router credentials (1003)
        TestSupport.idleUntil(() -> "station_mode".equals(db.getDeviceByMacid(mac.toLowerCase()).getMode()));
        assertEquals("HomeNet", heater.ssid);
        assertEquals("router-pass", heater.password);
        // A 2-minute tolerance against the 3-hour start offset: the heater's clock was set, not
        // left as it was.
        assertTrue(Math.abs(heater.clockOffset) < 120_000);
        idle();

        // The phone joins the chosen network; UDP discovery finds the heater, the config is uploaded.
        // The heater's discovery port is played here: coming back to the screen meanwhile sends no
        // second probe, and the reply comes once the progress is set as if other devices' replies
        // had moved it to 84: a found heater must still keep its address.
        TestSupport.onNetwork("HomeNet", "0a:99:99:99:99:01");
        // ConstantUtils.PORT is static and tells the app which port discovery probes go to; it is
        // saved so that finally restores it for later tests.
        String port = ConstantUtils.PORT;
        try (DatagramSocket heaterPort = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            ConstantUtils.PORT = String.valueOf(heaterPort.getLocalPort());
            // Advances the looper clock one second so main-thread work delayed that long runs
            // before the pause and resume.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            screen.pause().resume();
            heaterPort.setSoTimeout(2000);
            DatagramPacket probe = new DatagramPacket(new byte[64], 64);
            heaterPort.receive(probe);
            // A second receive that times out after 2 s shows that the pause and resume sent no
            // extra probe.
            assertThrows(SocketTimeoutException.class, () -> heaterPort.receive(new DatagramPacket(new byte[64], 64)));
            ((SeekArc) ShadowDialog.getLatestDialog().findViewById(R.id.configure_progress_bar)).setProgress(84);
            // BigInteger(1, ...) reads the probe bytes as an unsigned number for its hex form,
            // which Heaters.handle takes; its hex answer is turned back into bytes.
            String found = Heaters.handle(new BigInteger(1, Arrays.copyOf(probe.getData(), probe.getLength())).toString(16));
            byte[] reply = new BigInteger(found, 16).toByteArray();
            // Sent to the probe's source address, which is the app's own socket.
            heaterPort.send(new DatagramPacket(reply, reply.length, probe.getSocketAddress()));
        } finally {
            ConstantUtils.PORT = port;
        }
        // peekNextStartedActivity leaves the recorded start in place, so getNextStartedActivity
        // below can still read it.
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(activity.getString(R.string.config_success), ShadowToast.getTextOfLatestToast());
        stored = db.getDeviceByMacid(mac.toLowerCase());
        assertEquals("station_mode", stored.getMode());
        assertEquals("127.0.0.1", stored.getIpAddress());
        assertEquals("HomeNet", stored.getHomeWifi());
        JsonObject ask = new JsonObject();
        ask.addProperty("token", token);
        ask.addProperty("ver", "808");
        AddConfigRequest cloud = new RestClient().getApiService().downloadConfig(ask).toBlocking().first();
        GeyserConfig config = cloud.getConfig().stream()
                .filter(c -> mac.equalsIgnoreCase(c.getMacId())).findFirst().get();
        assertEquals("Bathroom", config.getDeviceName());
        assertEquals("127.0.0.1", config.getAreaId());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(home.class.getName(), next.getComponent().getClassName());
        home home = Robolectric.buildActivity(home.class, next).setup().get();
        // Waits until home's device list shows the name given to the heater.
        TestSupport.idleUntil(() -> TestSupport.visibleTexts(home.findViewById(R.id.recycler_devices))
                .contains("Bathroom"));
    }

    @Test
    public void backDuringTheWaitForTheNetworkLeavesNoAlertBehind() {
        TestSupport.startStandIns();
        String mac = TestSupport.freshMac();
        scanFinds();
        TestSupport.onNetwork("DROID_GEYSER", bssid(mac));
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.storeMacIdToDb("Porch", mac.toLowerCase(), ConstantUtils.SOFTAP_IP, "soft_ap", 1, 0, "", "DROID_GEYSER");
        ActivityController<ConfigureGeyserActivity> screen = Robolectric.buildActivity(ConfigureGeyserActivity.class).setup();
        Dialog sheet = pickHomeNet(screen.get());
        ((EditText) sheet.findViewById(R.id.password_edit_text)).setText("router-pass");
        sheet.findViewById(R.id.ok_button).performClick();
        // Waiting until station_mode shows the credentials were sent; the phone stays on
        // DROID_GEYSER because onNetwork is not called again.
        TestSupport.idleUntil(() -> "station_mode".equals(db.getDeviceByMacid(mac.toLowerCase()).getMode()));
        idle();

        // Still on the heater's network when the user leaves; the 40 s wait must end with the screen
        screen.pause().stop().destroy();
        // Advances the looper clock 41 s, past the 40 s wait, so any alert that wait would post
        // after the screen is destroyed has been shown by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof AlertDialog && d.isShowing()));
    }
}
