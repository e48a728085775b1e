/*
 * Tracks whether the phone's Wi-Fi is joined to the network named in the static wifiname, and
 * publishes the answer through the static connectioncheck. How a connect event is handled depends
 * on the simple class name of the receiving context. Under "configure" the receiver unregisters
 * itself once the matching network connects. Under "register" or "devices" it updates
 * connectioncheck and may refresh devicesActivity. The static fields are shared by every instance
 * and are set from outside.
 */
package com.lorvivio.droidgeyser.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.lorvivio.droidgeyser.activities.devices;
import com.lorvivio.droidgeyser.activities.register;

public class Broadcast extends BroadcastReceiver {

    private static final String TAG = "Broadcast";

    public static String wifiname = "";

    private Context context;
    private String password;

    public Broadcast(Context context) {
        this.context = context;
    }

    public Broadcast(Context context, String password) {
        this.context = context;
        this.password = password;
    }

    public static devices devicesActivity;
    public static register registerActivity;
    public static boolean connectioncheck;
    private static boolean isAlreadyConnected;


    @Override
    public void onReceive(Context c, Intent intent) {
        Log.v(TAG, "onReceive");
        String action = intent.getAction();
        if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info.isConnected()) {
                //  Wifi is connected
                String extraInfo = info.getExtraInfo().replace('"', ' ').trim();
                // extraInfo is the SSID with its quotes turned into spaces and trimmed, e.g.
                // "\"Geyser1\"" becomes "Geyser1".
                if (c.getClass().getSimpleName().equalsIgnoreCase("configure")) {
                    // This comparison ignores case, while the register/devices branch below uses
                    // case-sensitive equals.
                    if (wifiname.equalsIgnoreCase(extraInfo)) {
                        c.unregisterReceiver(this);
                    }
                } else if (c.getClass().getSimpleName().equalsIgnoreCase("register") || c.getClass().getSimpleName().equalsIgnoreCase("devices")) {
                    // The flag is set before the name check and is reset to false below when the
                    // SSID differs from wifiname.
                    connectioncheck = true;
                    // isAlreadyConnected is only ever set to true, so once registerActivity exists on
                    // a match, later matches no longer call refreshUI.
                    if (wifiname.equals(extraInfo) && !isAlreadyConnected) {
                        if (devicesActivity != null) {
                            devicesActivity.refreshUI();
                        }
                        if (registerActivity != null) {
                            isAlreadyConnected = true;
                        }
                    } else if (!wifiname.equals(extraInfo)) {
                        connectioncheck = false;
                    }
                }
            }
        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager cm = (ConnectivityManager)
                    c.getSystemService(Context.CONNECTIVITY_SERVICE);


            NetworkInfo net = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo is null when no network is active; that case, and any non-Wi-Fi
            // network, leaves connectioncheck unchanged.
            if (net != null && net.getType() == ConnectivityManager.TYPE_WIFI) {
                if (!net.isConnected()) {
                    connectioncheck = false;
                }
            }
        }

    }
}
