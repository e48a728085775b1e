/*
 * Exercises the heater-discovery screen devices and the configure screen it opens. It uses Heaters
 * objects whose fields (clock offset, received SSID and password) show what the app sent. The long
 * test takes one heater from its own access point through naming, time sync, and choosing and
 * joining the home network with its password, on to home. It then re-enters configure to check the
 * known-heater path, the back dialog and Skip. Networks are switched with TestSupport.onNetwork,
 * and the main looper is advanced so timed steps run. TcpSocketConnection's socket and
 * ConstantUtils.oldIP are static, so the first test resets them before starting.
 */
package com.lorvivio.droidgeyser.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.TestSupport;
import com.lorvivio.droidgeyser.database_services.db_files.DBHelper;
import com.lorvivio.droidgeyser.model.Device;
import com.lorvivio.droidgeyser.utils.ConstantUtils;
import com.lorvivio.droidgeyser.utils.TcpSocketConnection;

import heater.Heaters;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    private static void idleFor(int seconds) {
        // Advances the main looper's clock by the given number of seconds, running every task
        // posted for that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string, or null if
     * none matches. It is used to reach the Skip button by its label.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Starts configure as devices does and waits for its time packet's round trip. */
    private static configure startConfigure(Intent intent) {
        configure activity = Robolectric.buildActivity(configure.class, intent).setup().get();
        // noneMatch is true at once when no progress dialog was ever shown, so the wait lasts only
        // while one is up.
        TestSupport.idleUntil(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
        return activity;
    }

    /** The alert dialog showing, if any. */
    private static AlertDialog showingAlert() {
        // Returns the first showing alert in shown order. Dismissed alerts are skipped, so once
        // the name dialog closes this gives null or a later alert.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void findsTheAccessPointThenConfigureNamesSendsTimeAndRouterAndGoesHome() {
        TestSupport.startStandIns();
        TestSupport.wifiConnected();
        // Static socket and last-IP state are cleared so that a connection left by another test is
        // not reused here.
        TcpSocketConnection.closeSocket();
        ConstantUtils.oldIP = "";
        String mac = TestSupport.freshMac();
        Heaters.Heater heater = Heaters.get(mac);
        // The heater's clock is set three hours (10,800,000 ms) off. After configure it must be
        // within 120,000 ms, two minutes, which shows the sent time was applied.
        heater.clockOffset = 3 * 3600_000L;
        ConfigureGeyserActivityTest.scanFinds();
        WifiManager wifi = TestSupport.loopbackWifi();
        List<ScanResult> found = new ArrayList<>(wifi.getScanResults());
        // Adds a named network and one with an empty SSID to the scan results. The empty one is
        // the hidden network whose row is checked later.
        found.add(ShadowScanResult.newInstance("Office", "0a:99:99:99:99:02", "[WPA2-PSK-CCMP][ESS]", -60, 2462));
        found.add(ShadowScanResult.newInstance("", "0a:99:99:99:99:03", "[WPA2-PSK-CCMP][ESS]", -70, 2462));
        shadowOf(wifi).setScanResults(found);
        AddNewGeyserActivityTest.locationOn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The phone is placed on the heater's access point, using
        // ConfigureGeyserActivityTest.bssid for this heater's MAC.
        TestSupport.onNetwork("DROID_GEYSER", ConfigureGeyserActivityTest.bssid(mac));
        Context app = RuntimeEnvironment.getApplication();
        DBHelper db = new DBHelper(app);

        // devices finds the heater's access point; a tap on the heater opens configure
        devices devices = Robolectric.buildActivity(devices.class).setup().get();
        // Five simulated seconds let the scan and lookup run before the status text is read.
        idleFor(5);
        TextView status = devices.findViewById(R.id.status_text_view);
        assertEquals("Geyser Found\n Droid", status.getText().toString());
        devices.findViewById(R.id.image_geyser).performClick();
        Intent toConfigure = shadowOf(devices).getNextStartedActivity();
        assertEquals(configure.class.getName(), toConfigure.getComponent().getClassName());
        assertEquals("DROID_GEYSER", toConfigure.getStringExtra("SSID"));

        // configure: the name, the time
        configure configure = startConfigure(toConfigure);
        assertTrue(Math.abs(heater.clockOffset) < 120_000);
        AlertDialog name = showingAlert();
        ((EditText) name.findViewById(R.id.edit_device_name)).setText("Hall");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Saving the name must store the heater in soft_ap mode. The database lookup uses the
        // lowercase MAC.
        assertEquals("soft_ap", db.getDeviceByMacid(mac.toLowerCase()).getMode());

        // a hidden network's row shows no name, also in a row view that showed another network
        ListView list = configure.findViewById(R.id.wifi_devices_list);
        // An exact 1000 by 20 px size lets only a row or two be laid out, so scrolling must
        // recycle row views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20);
        View reused = list.getChildAt(0);
        // Scrolls 10 px at a time, at most 40 times, until the first row view has been reused for
        // position 2. The assert after the loop fails if it never gets there.
        for (int i = 0; i < 40 && list.getPositionForView(reused) != 2; i++) {
            list.scrollListBy(10);
        }
        assertEquals(2, list.getPositionForView(reused));
        // The reused view must show an empty name, not the name it held for its earlier row.
        assertEquals("", ((TextView) reused.findViewById(R.id.wifi_device_name)).getText().toString());

        // a network from the list with its password: 1003, join it, station_mode, home
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("HomeNet", ((TextView) row.findViewById(R.id.wifi_device_name)).getText().toString());
        row.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.password_edit_text)).setText("router-pass");
        sheet.findViewById(R.id.ok_button).performClick();
        // The mode becomes station_mode only after the home network is chosen, so this waits
        // through the whole send.
        TestSupport.idleUntil(() -> "station_mode".equals(db.getDeviceByMacid(mac.toLowerCase()).getMode()));
        assertEquals("HomeNet", heater.ssid);
        assertEquals("router-pass", heater.password);
        // The last enabled network must be the home network. Android keeps an ordinary SSID
        // wrapped in double quotes.
        WifiConfiguration joined = shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
        assertEquals("\"HomeNet\"", joined.SSID);
        assertEquals("HomeNet", db.getDeviceByMacid(mac.toLowerCase()).getHomeWifi());
        TestSupport.onNetwork("HomeNet", "0a:99:99:99:99:01");
        // After the phone moves to HomeNet, 40 seconds let configure's timed steps run until it
        // starts home with isconfigure set and finishes.
        idleFor(40);
        Intent toHome = shadowOf(configure).getNextStartedActivity();
        assertEquals(home.class.getName(), toHome.getComponent().getClassName());
        assertTrue(toHome.getBooleanExtra("isconfigure", false));
        assertTrue(configure.isFinishing());

        // Skip: back on the heater's access point, configure knows the heater and returns home
        TestSupport.onNetwork("DROID_GEYSER", ConfigureGeyserActivityTest.bssid(mac));
        // The same intent is reused. Because the heater is now stored, no name dialog may appear.
        configure again = startConfigure(toConfigure);
        assertEquals(null, showingAlert());
        // Back asks first and Cancel stays
        again.onBackPressed();
        AlertDialog exit = showingAlert();
        assertEquals(again.getString(R.string.dialogExitApp), ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        assertFalse(again.isFinishing());
        // Cancel must dismiss only the dialog and leave configure open.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(again.isFinishing());
        // Skip goes home and leaves the stored heater in soft_ap mode.
        withText(again.getWindow().getDecorView(), "Skip").performClick();
        assertEquals(home.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        Device known = db.getDeviceByMacid(mac.toLowerCase());
        assertEquals("soft_ap", known.getMode());
        // WifiListAdapter's progress thread dismisses its progress popup some 40 s on; closed here,
        // that later dismiss finds nothing showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
    }

    @Test
    public void tapOnAnotherNetworkJoinsTheAccessPointByItsQuotedName() {
        ConfigureGeyserActivityTest.scanFinds();
        AddNewGeyserActivityTest.locationOn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Here the phone is on HomeNet rather than the heater's access point. Tapping the heater
        // must therefore make devices enable a network whose SSID is the heater's quoted name.
        TestSupport.onNetwork("HomeNet", "0a:99:99:99:99:01");
        devices devices = Robolectric.buildActivity(devices.class).setup().get();
        idleFor(5);
        devices.findViewById(R.id.image_geyser).performClick();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration joined = shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
        assertEquals("\"DROID_GEYSER\"", joined.SSID);
    }

    @Test
    public void findsTheAccessPointThePhoneIsOnThoughNoScanListsIt() {
        AddNewGeyserActivityTest.locationOn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // No scanFinds call precedes this, yet the status must still name the heater, found from
        // the network the phone is connected to.
        TestSupport.onNetwork("LorvivioAdoniaPlusGeyser", "0a:11:22:33:44:02");
        devices devices = Robolectric.buildActivity(devices.class).setup().get();
        idleFor(5);
        assertEquals("Geyser Found\n Adonia", ((TextView) devices.findViewById(R.id.status_text_view)).getText().toString());
    }
}
