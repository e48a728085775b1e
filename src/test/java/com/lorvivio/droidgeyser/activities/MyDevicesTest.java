package com.lorvivio.droidgeyser.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.TestSupport;
import com.lorvivio.droidgeyser.database_services.db_files.DBHelper;
import com.lorvivio.droidgeyser.rest.AddConfigRequest;
import com.lorvivio.droidgeyser.rest.ApiServices;
import com.lorvivio.droidgeyser.rest.GeyserConfig;
import com.lorvivio.droidgeyser.rest.PushNotificationRequest;
import com.lorvivio.droidgeyser.rest.RestClient;
import com.lorvivio.droidgeyser.utils.ConstantUtils;
import com.lorvivio.droidgeyser.utils.TcpSocketConnection;

import java.util.List;

import heater.Heaters;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyDevicesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ApiServices api = new RestClient().getApiService();
    /**
     * Captured before any test changes it, so tearDown can put back the real port.
     */
    private final String port = ConstantUtils.PORT;
    private String token;

    @Before
    public void setUp() {
        TestSupport.startStandIns();
        TestSupport.wifiConnected();
        // Keeps the session token; configured and configKept call the account API with it.
        token = TestSupport.signIn("Max", "max.mydevices@example.com", "pw1");
        // as home, where My Devices is opened from, loads the areas the rows name
        ConstantUtils.allArea = new DBHelper(app).getAreas();
    }

    @After
    public void tearDown() {
        ConstantUtils.PORT = port;
        // Closes the TCP socket the screen may have left open, so the next test starts without a
        // live connection.
        TcpSocketConnection.closeSocket();
    }

    /** A configured heater: stored on the phone, its config in the account and a push token. */
    private void configured(String name, String mac) {
        new DBHelper(app).storeMacIdToDb(name, mac, "127.0.0.1", "station_mode", 1, 0, "HomeNet", "LorvivioAdoniaPlusGeyser");
        GeyserConfig config = new GeyserConfig();
        config.setMacId(mac);
        config.setDeviceName(name);
        config.setSsid("HomeNet");
        config.setAreaId("1");
        AddConfigRequest request = new AddConfigRequest();
        request.setToken(token);
        // Every config call in this class sends version "808".
        request.setVer("808");
        request.setConfig(List.of(config));
        api.uploadConfig(request).toBlocking().first();
        addPushToken(mac);
        // Starts the heater at 40 so a later reset to 65 is visible.
        Heaters.get(mac).setTemperature = 40;
    }

    /**
     * Returns the server's message. For the same mac, a second registration answers "Token already
     * exists" and a first one answers "success". The tests use this to see whether the token is
     * still present.
     */
    private String addPushToken(String mac) {
        return api.notificatioRequest(new PushNotificationRequest(mac, FirebaseInstanceId.getInstance().getToken(), "Android"))
                .toBlocking().first().getMessage();
    }

    /**
     * Downloads the account's config list and reports whether any entry has this mac. It returns
     * false when the list is empty.
     */
    private boolean configKept(String mac) {
        JsonObject request = new JsonObject();
        request.addProperty("token", token);
        request.addProperty("ver", "808");
        for (GeyserConfig config : api.downloadConfig(request).toBlocking().first().getConfig()) {
            if (config.getMacId().equals(mac)) {
                return true;
            }
        }
        return false;
    }

    /** Opens My Devices and taps the first heater's delete icon; returns the row. */
    private View askToDelete() {
        // Builds a new activity on every call, so each attempt starts from the current database
        // contents.
        MyDevices screen = Robolectric.buildActivity(MyDevices.class, new Intent(app, MyDevices.class)).setup().get();
        View row = ((RecyclerView) screen.findViewById(R.id.recylcer_devices_listing)).getChildAt(0);
        row.findViewById(R.id.iv_delete_geyser).performClick();
        return row;
    }

    /**
     * Checks the dialog's title, CANCEL and yes labels before clicking. The idle afterwards lets
     * the click handler run on the main looper.
     */
    private void answer(int button) {
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(List.of(app.getString(R.string.remove_geyser), "CANCEL", app.getString(R.string.yes)),
                TestSupport.visibleTexts(ask.getWindow().getDecorView()));
        ask.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteAsksThenResetsTheHeaterOverTcpAndRemovesConfigTokenRowAndRecord() {
        String mac = "A1B2C3D4E531";
        configured("Garage", mac);
        askToDelete();
        // Cancel must change nothing: the push token is still registered and the local record is
        // kept.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Token already exists", addPushToken(mac));
        assertNotNull(new DBHelper(app).getDeviceByMacid(mac));

        // On mobile data alone the heater is out of reach: nothing is deleted and the row stays
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only a mobile connection is active, which the screen treats as having no way to reach
        // the heater.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        View kept = askToDelete();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.please_check_internet)));
        assertEquals(View.VISIBLE, kept.findViewById(R.id.layout_device).getVisibility());
        assertNotNull(new DBHelper(app).getDeviceByMacid(mac));
        // Restores Wi-Fi for the delete that must succeed.
        TestSupport.wifiConnected();

        View row = askToDelete();
        RecyclerView list = (RecyclerView) row.getParent();
        // The row shows the device name and the name of the area it belongs to.
        assertEquals(List.of("Garage", "Default Area"), TestSupport.visibleTexts(row));
        answer(DialogInterface.BUTTON_POSITIVE);
        // The reset goes out over TCP to the heater on localhost. The test waits until the heater
        // reads 65 and the success toast has appeared.
        TestSupport.idleUntil(() -> Heaters.get(mac).setTemperature == 65
                && ShadowToast.showedToast(app.getString(R.string.config_deleted_successfully)));
        // Registering the token again only answers "success" once the old token has been removed,
        // so this polls until the removal is done.
        TestSupport.idleUntil(() -> "success".equals(addPushToken(mac)));
        assertFalse(configKept(mac));
        assertEquals(View.GONE, row.findViewById(R.id.layout_device).getVisibility());
        assertEquals(0, list.getChildCount());
        assertNull(new DBHelper(app).getDeviceByMacid(mac));
    }

    @Test
    public void heaterNotAnsweringOnTheLocalNetworkIsResetThroughTheCloud() {
        String mac = "A1B2C3D4E532";
        configured("Villa", mac);
        // Points the TCP connection at port 1, where it is refused. The screen must then fall back
        // to the cloud, and it reports that with the geyser_deleted toast instead of
        // config_deleted_successfully.
        ConstantUtils.PORT = "1"; // nothing listens: the TCP connection is refused
        askToDelete();
        answer(DialogInterface.BUTTON_POSITIVE);
        TestSupport.idleUntil(() -> Heaters.get(mac).setTemperature == 65
                && ShadowToast.showedToast(app.getString(R.string.geyser_deleted)));
        assertFalse(configKept(mac));
        assertNull(new DBHelper(app).getDeviceByMacid(mac));
    }
}
