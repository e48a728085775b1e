package com.lorvivio.droidgeyser.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class UDPHome {
    private static final String TAG = "UDPHome";


    private Context context;
    private String ipAddress = "";
    private String callingFrom = "";
    private ProgressDialog progressDialog;


    /**
     * Keeps whatever context it is given; ServiceForUDP passes the application context.
     */
    public UDPHome(Context context) {
        this.context = context;
    }

    public void registerBackground(final String devicemacid, String callingFrom, final int mode) {
    }

}
