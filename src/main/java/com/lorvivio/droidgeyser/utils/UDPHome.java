/*
 * Finds a geyser's network address over UDP. registerBackground builds a socket manager whose
 * callback checks each reply. On the first reply that matches, it closes the socket, turns the
 * reported hex octets into a dotted address, and saves it in the database.
 */
package com.lorvivio.droidgeyser.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.lorvivio.droidgeyser.Socket.UDPSocketManager;
import com.lorvivio.droidgeyser.Socket.callback.UdpCallback;
import com.lorvivio.droidgeyser.database_services.db_files.DBHelper;

public class UDPHome {
    private static final String TAG = "UDPHome";


    private Context context;
    private String ipAddress = "";
    private String callingFrom = "";
    private ProgressDialog progressDialog;
    private UDPSocketManager udpSocketManager;


    public UDPHome(Context context) {
        this.context = context;
    }

    /**
     * Finds the geyser's address in the background with the UDP "3030" probe and stores the
     * device as station_mode at the address its reply reports (four hex octets from character
     * 30). Discovery ends with the first reply carrying this MAC.
     */
    public void registerBackground(final String devicemacid, String callingFrom, final int mode) {
        this.callingFrom = callingFrom;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        udpSocketManager = new UDPSocketManager(new UdpCallback() {
            @Override
            public void onDataReceive(byte[] data, String clearString) {
                // A reply must start with the prefix, be at least 38 characters long so that
                // substring(36, 38) stays in range, and carry this MAC from character 6, compared
                // without regard to case.
                if (clearString.startsWith("7E0010") && clearString.length() >= 38
                        && clearString.regionMatches(true, 6, devicemacid, 0, devicemacid.length())) {
                    // The socket is closed before the address is parsed, so later replies cannot
                    // trigger a second update.
                    udpSocketManager.endUDPSocketConnection();
                    // Each pair of characters is read as one base-16 octet. For example,
                    // "C0A80105" at characters 30 to 37 gives 192.168.1.5.
                    ipAddress = Integer.parseInt(clearString.substring(30, 32), 16) + "."
                            + Integer.parseInt(clearString.substring(32, 34), 16) + "."
                            + Integer.parseInt(clearString.substring(34, 36), 16) + "."
                            + Integer.parseInt(clearString.substring(36, 38), 16);
                    new DBHelper(context).updateMacId(devicemacid, ipAddress, "station_mode");
                }
            }
        }, wifiManager);
        // The probe is the fixed prefix, then the MAC, then fixed fields. Replies are handled in
        // the callback above.
        udpSocketManager.startUDPSocketConnection("7E000C" + devicemacid + "00000001" + "3030", context);
    }

}
