package com.lorvivio.droidgeyser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvivio.droidgeyser.rest.ApiServices;
import com.lorvivio.droidgeyser.rest.CreateAccountRequest;
import com.lorvivio.droidgeyser.rest.LoginRequest;
import com.lorvivio.droidgeyser.rest.LoginResponse;
import com.lorvivio.droidgeyser.rest.RestClient;
import com.lorvivio.droidgeyser.shared_preferences.User_SharedPreference;
import com.lorvivio.droidgeyser.utils.ConstantUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import heater.CloudServer;
import heater.DeviceServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * What the tests and the start share: the heater stand-in on loopback (device on TCP and UDP port
 * droidgeyser.device.port, 8000 by default, cloud at droidgeyser.cloud.url, where the build points
 * the app), Wi-Fi whose broadcast address is 127.0.0.1, and waiting on the main looper while
 * replies come from other threads.
 */
public final class TestSupport {
    private static boolean started;

    private TestSupport() {
    }

    public static synchronized void startStandIns() {
        if (!started) {
            int devicePort = Integer.getInteger("droidgeyser.device.port", 8000);
            ConstantUtils.PORT = String.valueOf(devicePort);
            DeviceServer.start(devicePort, devicePort);
            CloudServer.start(URI.create(System.getProperty("droidgeyser.cloud.url")).getPort());
            started = true;
        }
    }

    public static WifiManager loopbackWifi() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;
        dhcp.netmask = 0xFFFFFFFF;
        shadowOf(wifi).setDhcpInfo(dhcp);
        return wifi;
    }

    /** A MAC no other test uses, as 12 uppercase hex digits. */
    public static String freshMac() {
        return String.format("0A%010X", new Random().nextLong() & 0xFFFFFFFFFFL);
    }

    /** Wi-Fi on and connected to the given network, with the loopback DhcpInfo. */
    public static void onNetwork(String ssid, String bssid) {
        WifiManager wifi = loopbackWifi();
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Makes the active network a connected Wi-Fi network, as CheckWifiAndMobileData reads it. */
    public static void wifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Registers the account on the cloud stand-in (if new) and logs in through the app's own
     * ApiServices, storing the login as LoginActivity does; returns the token.
     */
    public static String signIn(String name, String email, String password) {
        ApiServices api = new RestClient().getApiService();
        api.onCreateAccount(new CreateAccountRequest(name, email, password, "5550100")).toBlocking().first();
        LoginResponse login = api.onLogin(new LoginRequest(email, password)).toBlocking().first();
        Context context = RuntimeEnvironment.getApplication();
        new User_SharedPreference().setLogin(context, true, login.getName(), login.getEmail(), login.getToken());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(ConstantUtils.TOKEN, login.getToken()).commit();
        return login.getToken();
    }

    /**
     * Runs the main looper until the condition holds; fails after 30 s, room for the app's own 8 s
     * and 17 s timers on a loaded machine.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 30 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the text views shown under the given view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
