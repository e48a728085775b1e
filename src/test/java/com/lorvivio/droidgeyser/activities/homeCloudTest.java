/*
 * Robolectric tests of home's start-up sync with the account's cloud configs and of logging out
 * from its drawer. Each test signs in through TestSupport and prepares both sides itself. Local
 * rows go in through DBHelper, with "uploaded" flags in the default SharedPreferences, and cloud
 * configs go in through ApiServices, called blocking. The test then starts home and waits until
 * progressBar2 is gone. Results are checked in the database, in the static
 * ConstantUtils.devicesToDisplay and in the texts shown in recycler_devices, with MAC lists sorted
 * so that order never matters.
 */
package com.lorvivio.droidgeyser.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.TestSupport;
import com.lorvivio.droidgeyser.database_services.db_files.DBHelper;
import com.lorvivio.droidgeyser.model.Device;
import com.lorvivio.droidgeyser.rest.AddConfigRequest;
import com.lorvivio.droidgeyser.rest.ApiServices;
import com.lorvivio.droidgeyser.rest.GeyserConfig;
import com.lorvivio.droidgeyser.rest.RestClient;
import com.lorvivio.droidgeyser.shared_preferences.User_SharedPreference;
import com.lorvivio.droidgeyser.utils.ConstantUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** home's cloud jobs: the config sync at start and logging out from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class homeCloudTest {

    private final String email = "di" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    private ApiServices api;
    private DBHelper db;

    @Before
    public void setUp() {
        TestSupport.startStandIns();
        TestSupport.wifiConnected();
        // The same REST API the app uses, called directly to act as another phone or to check the
        // server's state.
        api = new RestClient().getApiService();
        db = new DBHelper(RuntimeEnvironment.getApplication());
        // These lists are static, so they are emptied before each test; otherwise devices from an
        // earlier test would stay in them.
        ConstantUtils.devices.clear();
        ConstantUtils.devicesToDisplay.clear();
    }

    private static GeyserConfig config(String mac, String name, String ssid) {
        GeyserConfig config = new GeyserConfig();
        config.setMacId(mac);
        config.setDeviceName(name);
        config.setSsid(ssid);
        config.setAreaId("1");
        return config;
    }

    /** Puts the configs in the account's cloud config, as a phone that set them up does. */
    private String upload(String token, GeyserConfig... configs) {
        AddConfigRequest upload = new AddConfigRequest();
        upload.setToken(token);
        upload.setVer("808");
        upload.setConfig(Arrays.asList(configs));
        // toBlocking().first() waits for the reply and returns the server's message, "success" for
        // a new upload.
        return api.uploadConfig(upload).toBlocking().first().get("message").getAsString();
    }

    /** Starts home and waits until its config download has been answered. */
    private home startHome() {
        home activity = Robolectric.buildActivity(home.class).setup().get();
        // progressBar2 turning GONE is the sign taken that the download answer has been handled.
        TestSupport.idleUntil(() -> activity.findViewById(R.id.progressBar2).getVisibility() == View.GONE);
        return activity;
    }

    /** Marks the heaters as uploaded, as home and the configure screens do. */
    private static void synced(String... macs) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (String mac : macs) {
            // The key is the MAC and the value is true. A heater without the key counts as not yet
            // uploaded, which unsyncedHeaterIsUploadedKeptAndComesBackWithItsAddress relies on.
            prefs.putBoolean(mac, true);
        }
        // commit() writes at once, so the flags are stored before home starts and reads them.
        prefs.commit();
    }

    private static List<String> macs(List<Device> devices) {
        List<String> macs = new ArrayList<>();
        for (Device device : devices) {
            macs.add(device.getMacId());
        }
        // Sorted so that comparisons don't depend on database or list order.
        Collections.sort(macs);
        return macs;
    }

    @Test
    public void syncAddsNewUpdatesKnownAndDropsGoneConfigs() {
        String token = TestSupport.signIn("Di", email, "secret123");
        // added exists only in the cloud, known is in both places with a different network, and
        // gone exists only locally.
        String added = TestSupport.freshMac(), known = TestSupport.freshMac(), gone = TestSupport.freshMac();
        assertEquals("success", upload(token, config(added, "Kitchen heater", "HomeNet"), config(known, "Bath heater", "NewNet")));
        db.storeMacIdToDb("Bath heater", known, "127.0.0.1", "Cloud", 0, 0, "OldNet", "LorvivioAdoniaPlusGeyser");
        db.storeMacIdToDb("Old heater", gone, "127.0.0.1", "Cloud", 0, 0, "OldNet", "LorvivioAdoniaPlusGeyser");
        // gone is marked as uploaded but is missing from the cloud, so the test expects home to
        // drop it rather than upload it again.
        synced(known, gone);

        home activity = startHome();

        List<String> expected = new ArrayList<>(Arrays.asList(added, known));
        Collections.sort(expected);
        assertEquals(expected, macs(db.getDevices()));
        Device updated = db.getDeviceByMacid(known);
        // known takes the cloud's network name, NewNet. Its stored address stays, and its mode
        // becomes station_mode although it was stored as "Cloud".
        assertEquals("NewNet", updated.getHomeWifi());
        assertEquals("127.0.0.1", updated.getIpAddress());
        assertEquals("station_mode", updated.getMode());
        assertEquals("Kitchen heater", db.getDeviceByMacid(added).getName());
        assertEquals(expected, macs(ConstantUtils.devicesToDisplay));
        List<String> shown = TestSupport.visibleTexts(activity.findViewById(R.id.recycler_devices));
        assertTrue(shown.toString(), shown.contains("Kitchen heater") && shown.contains("Bath heater") && !shown.contains("Old heater"));
    }

    @Test
    public void emptyServerListEmptiesTheLocalList() {
        TestSupport.signIn("Di", email, "secret123");
        String old = TestSupport.freshMac();
        db.storeMacIdToDb("Old heater", old, "127.0.0.1", "Cloud", 0, 0, "OldNet", "LorvivioAdoniaPlusGeyser");
        // old is marked uploaded and the account has no configs, so the empty download must remove
        // it, and the toast reports that no new configuration was found.
        synced(old);

        home activity = startHome();

        assertEquals(0, db.getDevices().size());
        assertEquals(0, ConstantUtils.devicesToDisplay.size());
        assertEquals("No new configuration found", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.visibleTexts(activity.findViewById(R.id.recycler_devices)).isEmpty());
    }

    @Test
    public void unsyncedHeaterIsUploadedKeptAndComesBackWithItsAddress() {
        TestSupport.signIn("Di", email, "secret123");
        String mac = TestSupport.freshMac();
        // Not marked as uploaded, so the first start must upload it and keep it locally.
        db.storeMacIdToDb("Hall heater", mac, "127.0.0.1", "station_mode", 1, 0, "HomeNet", "DROID_GEYSER");

        startHome();
        assertEquals("Hall heater", db.getDeviceByMacid(mac).getName());

        // a phone without it gets it from the cloud, with its address
        db.deleteDevice(mac);
        startHome();
        assertEquals("127.0.0.1", db.getDeviceByMacid(mac).getIpAddress());
    }

    @Test
    public void nextAccountOnThePhoneGetsOnlyItsOwnHeaters() {
        String loft = TestSupport.freshMac(), garage = TestSupport.freshMac();
        upload(TestSupport.signIn("Di", email, "secret123"), config(loft, "Loft boiler", "HomeNet"));
        // After this start the database holds Di's loft; signing in as Bo must replace it.
        startHome();
        String token = TestSupport.signIn("Bo", "b" + email, "secret123");
        upload(token, config(garage, "Garage geyser", "HomeNet"));
        startHome();

        // Only garage remains locally, and the cloud list for Bo's token holds only garage, so
        // loft was not uploaded under Bo's account.
        assertEquals(Collections.singletonList(garage), macs(db.getDevices()));
        JsonObject request = new JsonObject();
        request.addProperty("token", token);
        request.addProperty("ver", "808");
        List<String> cloud = new ArrayList<>();
        for (GeyserConfig config : api.downloadConfig(request).toBlocking().first().getConfig()) {
            cloud.add(config.getMacId());
        }
        assertEquals(Collections.singletonList(garage), cloud);
    }

    @Test
    public void logoutFromDrawerEndsSessionAndOpensLogin() {
        String token = TestSupport.signIn("Di", email, "secret123");
        home activity = startHome();

        activity.findViewById(R.id.image_drawer).performClick();
        // A condition that is already true, used only to let pending work such as opening the
        // drawer run before its rows are read.
        TestSupport.idleUntil(() -> true);
        ListView drawer = activity.findViewById(R.id.list_slidermenu);
        // getChildAt counts laid-out rows from the first visible one, so adapter position 5 is
        // child 5 minus getFirstVisiblePosition(); with the drawer at the top, that is child 5.
        View logoutRow = drawer.getChildAt(5 - drawer.getFirstVisiblePosition());
        assertEquals("Logout", ((TextView) logoutRow.findViewById(R.id.drawer_item_title)).getText().toString());
        // Fires the list's item-click listener for position 5 as a tap would, and the test expects
        // a confirmation dialog next.
        drawer.performItemClick(logoutRow, 5, drawer.getItemIdAtPosition(5));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the positive button's work has finished home.
        TestSupport.idleUntil(activity::isFinishing);

        assertEquals("Logged out successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(new User_SharedPreference().isLoggedIn(activity));
        assertNull(new User_SharedPreference().getToken(activity));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        JsonObject request = new JsonObject();
        request.addProperty("token", token);
        // The server now refuses the old token, so the logout reached the cloud and not only the
        // local preferences.
        assertEquals("Invalid token", api.getUsers(request).toBlocking().first().getMessage());
    }
}
