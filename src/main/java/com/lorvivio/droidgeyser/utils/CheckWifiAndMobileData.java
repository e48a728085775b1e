/*
 * Answers whether the device has a connected active network, and whether that network is Wi-Fi,
 * both by reading ConnectivityManager's active NetworkInfo through one shared helper.
 */
package com.lorvivio.droidgeyser.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks on the active network: any connected network, or a connected Wi-Fi one.
 */
public class CheckWifiAndMobileData {

    public static boolean IsConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean IsWiFiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Returns null when the connectivity service is unavailable or no network is active; both
     * public checks treat null as not connected instead of throwing.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
