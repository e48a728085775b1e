/*
 * Takes the user from finding a geyser's Wi‑Fi network to joining it, then hands off to the
 * configure screen. onCreate starts a search animation and scanGeyser, which after five seconds
 * checks location mode and ConstantUtils.wifiCheck, then either shows a tappable geyser image or
 * the retry state. Tapping the image runs connectGeyser, which picks the network name and key from
 * ConstantUtils.selectedSSID and checks the scan results. If the phone is already on that network
 * it goes straight to refreshUI, otherwise it joins through connectToWifi. Progress is shared with
 * the Broadcast receiver through its static connectioncheck, wifiname and devicesActivity fields,
 * and the alreadyconnected flag blocks a second attempt until a 2000 ms check clears it.
 */
package com.lorvivio.droidgeyser.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.listeners.Broadcast;
import com.lorvivio.droidgeyser.utils.ConstantUtils;
import com.skyfishjy.library.RippleBackground;

import io.fabric.sdk.android.Fabric;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class devices extends AppCompatActivity {


    private WifiManager wifiManager;
    private Broadcast broadcast;
    private String SSID_name, password;
    private ImageView imageGeyser;
    private Context context;
    private TextView statusTextView;
    private AlertDialog.Builder alertDialogBuilder;
    private Timer timer;
    private Handler mHandler;
    private AlertDialog alertDialog;
    /**
     * Set when a join starts or the phone is found already on the geyser network; while true,
     * further taps only show a "connecting" toast. The 2000 ms check in connectGeyser sets it back
     * to false if Broadcast.connectioncheck is still false.
     */
    private boolean alreadyconnected = false;
    private boolean alreadymoved = false;
    /**
     * Set to false when a join attempt starts, and back to true by the same 2000 ms check that
     * resets alreadyconnected.
     */
    private boolean authenticationcheck = true;
    private Button retryButton;
    private RippleBackground rippleBackground, rippleBackgroundError;
    private ConstraintLayout cancelLayout;
    /**
     * Set to one of two labels each time a geyser is reported: the first if
     * ConstantUtils.selectedSSID contains its text, otherwise the second. On M and later,
     * scanGeyser also shows it in the status text.
     */
    String deviceType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.devices);
        context = this;
        imageGeyser = findViewById(R.id.image_geyser);
        retryButton = findViewById(R.id.retry_button);
        statusTextView = findViewById(R.id.status_text_view);
        rippleBackground = findViewById(R.id.rippleBackground);
        rippleBackgroundError = findViewById(R.id.rippleBackground1);
        cancelLayout = findViewById(R.id.cancel_layout);
        // The search ripple is the starting state; onNoGeyserFound and the retry listener switch
        // between it and the error ripple.
        rippleBackground.startRippleAnimation();
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns to home and finishes, so going back does not return to this
                // screen.
                startActivity(new Intent(context, home.class));
                finish();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes each step of onNoGeyserFound and schedules another five-second check.
                retryButton.setVisibility(View.GONE);
                rippleBackgroundError.stopRippleAnimation();
                rippleBackgroundError.setVisibility(View.GONE);
                rippleBackground.setVisibility(View.VISIBLE);
                rippleBackground.startRippleAnimation();
                scanGeyser();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//check runtime permissions
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // requestPermissions returns at once, so scanGeyser below runs without waiting for
                // the user's answer.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            }
        }
        scanGeyser();
        imageGeyser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image is hidden on tap so it cannot start a second attempt; only scanGeyser
                // and onActivityResult make it visible again.
                imageGeyser.setVisibility(View.GONE);
                connectGeyser();
            }
        });

    }

    /**
     * Handles one tap on the geyser image. It first rebuilds the receiver, Timer and WifiManager,
     * then handles four cases in turn: Wi‑Fi off, the geyser missing from the scan, the phone
     * already on the geyser network, and joining it.
     */
    private void connectGeyser() {
        // The receiver and Timer of an earlier tap are released first.
        if (broadcast != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException when that receiver is no
                // longer registered; that case is only logged.
                unregisterReceiver(broadcast);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (timer != null) {
            timer.cancel();
        }
        alertDialogBuilder = new AlertDialog.Builder(devices.this);
        broadcast = new Broadcast(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Registered for connectivity and network-state broadcasts before any network change is
        // requested below, so Broadcast can see the join.
        registerReceiver(broadcast, intentFilter);
        timer = new Timer();
        mHandler = new Handler();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // startScan only requests a scan; getScanResults below returns what the last finished scan
        // produced, which may be older than this call.
        wifiManager.startScan();

        if (wifiManager.isWifiEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                boolean isGpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!isGpsEnabled) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // The location settings screen is opened with request code 1 and handled in
                    // onActivityResult; this method does not wait and carries on below.
                    startActivityForResult(intent, 1);
                }
            }
            // A selected name containing the first marker gets the first name and key pair, and
            // one containing only DROID_GEYSER gets the second. Any other name falls back to the
            // first pair, so "DROID_GEYSER_12" selects DROID_GEYSER while "Home" selects the first
            // pair.
            if (ConstantUtils.selectedSSID.contains("LorvivioAdoniaPlusGeyser")) {
                SSID_name = "LorvivioAdoniaPlusGeyser";
                password = "<ADONIA_WIFI_PASSWORD>";
            } else if (ConstantUtils.selectedSSID.contains("DROID_GEYSER")) {
                SSID_name = "DROID_GEYSER";
                password = "<DROID_WIFI_PASSWORD>";
            } else {
                SSID_name = "LorvivioAdoniaPlusGeyser";
                password = "<ADONIA_WIFI_PASSWORD>";
            }

            // This configuration is used only in the branch without connection info; connectToWifi
            // builds its own with WPA_PSK key management.
            WifiConfiguration wifiConfig = new WifiConfiguration();
            // A network name is given in double quotes, on every Android version.
            wifiConfig.SSID = String.format("\"%s\"", SSID_name);
            wifiConfig.preSharedKey = String.format("\"%s\"", password);
            boolean isGeyserInScan = false;
            List<ScanResult> scanResultList = wifiManager.getScanResults();
            // ScanResult.SSID carries no quotes, so the match is exact and case-sensitive on the
            // bare name; an empty list means the geyser is not found.
            for (ScanResult scanResult : scanResultList) {
                if (SSID_name.equals(scanResult.SSID)) {
                    isGeyserInScan = true;
                    break;
                }
            }

            if (!isGeyserInScan) {
                alertDialogBuilder.setMessage(R.string.unable_to_connect_geyser);
                alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                // The Timer dismisses the notice after 1500 ms; the next tap and onDestroy both
                // cancel that Timer.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                    }
                }, 1500);
            } else {
                if (!alreadyconnected) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        String connectedssid = wifiInfo.getSSID();
                        // getSSID reports a named network in double quotes, which are stripped
                        // before comparing: "\"HomeNet\"" has length 9, and substring(1, 8) gives
                        // HomeNet.
                        if (connectedssid.startsWith("\"") && connectedssid.endsWith("\"")) {
                            connectedssid = connectedssid.substring(1, connectedssid.length() - 1);
                        }
                        // The phone is already on the geyser network, so no join is needed and
                        // refreshUI moves straight to the configure screen.
                        if (connectedssid.equalsIgnoreCase(SSID_name)) {
                            alreadyconnected = true;
                            Broadcast.connectioncheck = false;
                            Broadcast.wifiname = SSID_name;
                            Broadcast.devicesActivity = devices.this;
                            authenticationcheck = false;
                            refreshUI();
                        } else {
                            // On another network: the status text is cleared after 60 s, and the
                            // join is handed to connectToWifi, which also sets the Broadcast
                            // statics.
                            clearStatusTextLater();
                            alreadyconnected = true;
                            connectToWifi(SSID_name, password, context);
                            mHandler = new Handler();
                            authenticationcheck = false;
                            // After 2000 ms, if this activity has not moved on and
                            // Broadcast.connectioncheck is still false, both flags are reset so
                            // the next tap can try again.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!alreadymoved && !Broadcast.connectioncheck) {
                                        authenticationcheck = true;
                                        alreadyconnected = false;
                                    }
                                }
                            }, 2000);
                        }
                    } else {
                        // No connection info: add the geyser network directly
                        alreadyconnected = true;
                        // addNetwork returns -1 on failure; the current network is then kept.
                        int netId = wifiManager.addNetwork(wifiConfig);
                        if (netId != WifiConfiguration.INVALID_NETWORK_ID) {
                            wifiManager.disconnect();
                            wifiManager.enableNetwork(netId, true);
                        }
                        Broadcast.connectioncheck = false;
                        Broadcast.wifiname = SSID_name;
                        Broadcast.devicesActivity = devices.this;
                        // In this branch, progress is shown as a dialog rather than a toast or
                        // status text.
                        alertDialogBuilder.setMessage(getString(R.string.connecting));
                        alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                        mHandler = new Handler();
                        authenticationcheck = false;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!alreadymoved && !Broadcast.connectioncheck) {
                                    authenticationcheck = true;
                                    alreadyconnected = false;
                                }
                            }
                        }, 2000);
                    }
                } else {
                    // A tap during an attempt in progress only shows this toast.
                    Toast.makeText(devices.this, R.string.connecting, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // With Wi‑Fi off, this tap only asks to turn it on; nothing further is attempted.
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Swaps the current network for the geyser one. It builds a WPA_PSK configuration, removes and
     * saves away the network the device is on, then adds and enables the geyser network. Finally
     * it points Broadcast at that network and asks the system to reconnect.
     */
    private void connectToWifi(final String wifiName, final String wifiPassword, Context context) {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = String.format("\"%s\"", wifiName);
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifiConfig.preSharedKey = String.format("\"%s\"", wifiPassword);

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // forget the currently connected network
        int netId = wifiManager.getConnectionInfo().getNetworkId();
        // The boolean result is ignored, so the geyser network is still added when removal fails.
        wifiManager.removeNetwork(netId);
        wifiManager.saveConfiguration();

        int geyserNetId = wifiManager.addNetwork(wifiConfig);
        // With true as the second argument, the other configured networks are disabled so the
        // device joins this one. A failed addNetwork (-1) leaves the connection as it is.
        if (geyserNetId != WifiConfiguration.INVALID_NETWORK_ID) {
            wifiManager.disconnect();
            wifiManager.enableNetwork(geyserNetId, true);
        }
        // Broadcast.wifiname takes the SSID_name field, not the wifiName argument; the two match
        // because connectGeyser passes SSID_name.
        Broadcast.connectioncheck = false;
        Broadcast.wifiname = SSID_name;
        Broadcast.devicesActivity = devices.this;
        // Asks the system to join again after the disconnect above.
        wifiManager.reconnect();


    }

    /**
     * Only schedules clearing of the status text after 60 * 1000 = 60000 ms.
     */
    private void clearStatusTextLater() {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    statusTextView.setText("");
                }
            }, 60 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the search: it clears the status text and stops the network broadcasts. It then opens
     * the configure screen with the network name and key as the "SSID" and "password" extras and
     * finishes this activity. It is public, and every join path stores this activity in
     * Broadcast.devicesActivity.
     */
    public void refreshUI() {
        statusTextView.setText("");
        Intent intent = new Intent(devices.this, configure.class);
        intent.putExtra("SSID", SSID_name);
        intent.putExtra("password", password);

        try {
            // Any exception here, such as a receiver already removed, is only logged, so the move
            // to configure still happens.
            unregisterReceiver(broadcast);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(intent);
        finish();
    }

    /**
     * Waits 5000 ms, then decides what the screen shows: a location dialog when location mode is
     * off (M and later), the geyser image when ConstantUtils.wifiCheck reports the geyser, or the
     * retry state. Each call posts its own delayed check on a new Handler.
     */
    private void scanGeyser() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int locationMode = 0;
                    try {
                        locationMode = getLocationMode(context);
                        if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                            showLocationDialog();
                        } else if (ConstantUtils.wifiCheck(context)) {
                            deviceType = ConstantUtils.selectedSSID.contains("Adonia") ? "Adonia" : "Droid";
                            statusTextView.setText("Geyser Found" + "\n " + deviceType);
                            imageGeyser.setVisibility(View.VISIBLE);
                        } else {
                            onNoGeyserFound();
                        }
                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (ConstantUtils.wifiCheck(context)) {
                    deviceType = ConstantUtils.selectedSSID.contains("Adonia") ? "Adonia" : "Droid";
                    imageGeyser.setVisibility(View.VISIBLE);
                } else {
                    onNoGeyserFound();
                }
            }
        }, 5000);


    }

    /**
     * Switches to the error state; the retry listener in onCreate reverses each of these steps.
     */
    private void onNoGeyserFound() {
        retryButton.setVisibility(View.VISIBLE);
        rippleBackground.stopRippleAnimation();
        // INVISIBLE rather than GONE, so the search ripple keeps its space in the layout.
        rippleBackground.setVisibility(View.INVISIBLE);
        rippleBackgroundError.setVisibility(View.VISIBLE);
        rippleBackgroundError.startRippleAnimation();
    }

    /**
     * Runs when the user returns from location settings, which connectGeyser and
     * showLocationDialog both open with request code 1. If location is still off the dialog comes
     * back, and if the geyser is reported the image is shown. Unlike scanGeyser, the remaining
     * case sends the user home instead of to the retry state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int locationMode = 0;
                try {
                    locationMode = getLocationMode(context);
                    if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                        showLocationDialog();
                    } else if (ConstantUtils.wifiCheck(context)) {
                        deviceType = ConstantUtils.selectedSSID.contains("Adonia") ? "Adonia" : "Droid";
                        imageGeyser.setVisibility(View.VISIBLE);
                    } else {
                        startActivity(new Intent(context, home.class));
                        finish();
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (ConstantUtils.wifiCheck(context)) {
                deviceType = ConstantUtils.selectedSSID.contains("Adonia") ? "Adonia" : "Droid";

                imageGeyser.setVisibility(View.VISIBLE);
            } else {
                startActivity(new Intent(context, home.class));
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the Timer so a pending dismiss does not run after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Not cancelable, so the only way out is the turn-on button, which reopens location settings
     * with request code 1 and returns through onActivityResult.
     */
    private void showLocationDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setMessage(R.string.enable_location)
                .setPositiveButton(R.string.turn_on,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent1 = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent1, 1);
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Reads the system location mode, which callers compare with LOCATION_MODE_OFF. It throws
     * SettingNotFoundException when the setting is missing, and both callers catch that and only
     * log it.
     */
    public int getLocationMode(Context context) throws Settings.SettingNotFoundException {
        return Settings.Secure.getInt(getApplicationContext().getContentResolver(),
                Settings.Secure.LOCATION_MODE);
    }
}
