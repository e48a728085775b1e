package com.lorvivio.droidgeyser.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.lorvivio.droidgeyser.R;
import com.skyfishjy.library.RippleBackground;

/**
 * use this activity to configure geyser
 */
public class AddNewGeyserActivity extends AppCompatActivity {
    private RippleBackground rippleBackground;

    private AlertDialog manualConnectionDialog; //inform user to connect geyser to phone's wifi manually

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devices);
        initViews();
        setActions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume so coming back from Wi-Fi settings re-runs the check.
        checkWifiConnectionAndConnect();
    }

    /**
     * Trigger ripple animation
     */
    private void setActions() {
        rippleBackground.startRippleAnimation();
    }

    /**
     * Initialise views
     */
    private void initViews() {
        rippleBackground = findViewById(R.id.rippleBackground);
        //Inform user to connect geyser to phone's wifi
        manualConnectionDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.manual_connect)
                .setMessage(R.string.manual_message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Send user to wifi settings if ok button is clicked
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //If user doesn't wish to connect geyser to phone's wifi send user to home page
                        startActivity(new Intent(AddNewGeyserActivity.this, home.class));
                        // Finished so back from home does not reopen this screen.
                        AddNewGeyserActivity.this.finish();
                    }
                }).create();
    }

    /**
     * check if phone's wifi is enabled or not
     */
    private void checkWifiConnectionAndConnect() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // With Wi-Fi off nothing happens: no dialog is shown and the ripple screen stays.
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            // Android reports the SSID wrapped in double quotes; they are stripped before
            // comparing.
            String ssid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
            // Matches in both directions: the SSID contains the name, or the name contains the
            // SSID.
            if (ssid.contains("DROID_GEYSER") || "DROID_GEYSER".contains(wifiManager.getConnectionInfo().getSSID().replace("\"", ""))) {
                Log.d("Add Device", "Device Connected");
                Intent intent = new Intent(this, ConfigureGeyserActivity.class);
                intent.putExtra("SSID","DROID_GEYSER");
                intent.putExtra("password","Standard1234");
                startActivity(intent);
                // Finished so returning from configuration does not re-run the check and launch it
                // again.
                finish();
            } else {
                manualConnectionDialog.show();
            }
        }
    }
}
