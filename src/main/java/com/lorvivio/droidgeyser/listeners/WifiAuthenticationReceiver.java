/*
 * Logs supplicant authentication failures; an intent without the error extra reads as -1 and is
 * ignored.
 */
package com.lorvivio.droidgeyser.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;

public class WifiAuthenticationReceiver extends BroadcastReceiver {

    public WifiAuthenticationReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
        if (error == WifiManager.ERROR_AUTHENTICATING) {
            Log.i("WifiAuthenticaReceiver", "ERROR_AUTHENTICATING!!!!");
        }
    }
}
