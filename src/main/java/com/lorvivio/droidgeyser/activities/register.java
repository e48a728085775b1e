/*
 * Shows the registration layout with the action bar hidden; onCreate does nothing more. The class
 * also carries a dialog-showing flag, with a getter and setter, that other code can read and
 * change.
 */
package com.lorvivio.droidgeyser.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.listeners.Broadcast;

import java.util.Timer;

public class register extends AppCompatActivity {

    private WifiManager wifiManager;
    private Broadcast broadcast;
    private String SSID_name, password;
    private TextView textResetPassword;
    private ProgressBar progressBar;
    private AlertDialog.Builder alertDialogBuilder;
    private Timer timer;
    private Handler mHandler;
    private AlertDialog alertDialog;
    private boolean authenticationcheck = true;
    private boolean alreadyconnected = false;
    private boolean alreadymoved = false;
    private EditText access_point__ssid_edit, editPassword;
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Public, so other code can read or set it directly as well as through isDiaLogShowing() and
     * setDiaLogShowing(), which share its name.
     */
    public boolean isDiaLogShowing;

    public boolean isDiaLogShowing() {
        return isDiaLogShowing;
    }

    public void setDiaLogShowing(boolean diaLogShowing) {
        isDiaLogShowing = diaLogShowing;
    }

    private static final String TAG = "register";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getSupportActionBar returns null when the theme has no action bar, so the check avoids a
        // NullPointerException there.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.register);

    }

}
