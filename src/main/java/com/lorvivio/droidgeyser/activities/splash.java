/*
 * Shows the splash screen and picks the next screen. If Wi‑Fi is off, a non-cancelable dialog
 * waits until the user taps yes, which turns Wi‑Fi on and schedules the move. Otherwise the move
 * is scheduled at once. After SPLASH_DISPLAY_LENGTH ms, User_SharedPreference.isLoggedIn chooses
 * between the login and home screens, and the splash finishes itself.
 */
package com.lorvivio.droidgeyser.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import com.crashlytics.android.Crashlytics;
import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.shared_preferences.User_SharedPreference;

import io.fabric.sdk.android.Fabric;

public class splash extends Activity {
    WifiManager wifi;
    private Context context;
    /**
     * Delay in milliseconds before the next screen opens.
     */
    private final int SPLASH_DISPLAY_LENGTH = 1000;
    /**
     * A single final Handler, so onDestroy can remove exactly the callback posted by
     * openNextScreenAfterDelay.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.splash_screen);

        context = this;
        wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (!wifi.isWifiEnabled()){
            showEnableWifiAlert(context,getString(R.string.enable_wifi),getString(R.string.information));
        } else {
            openNextScreenAfterDelay();
        }
    }

    private void openNextScreenAfterDelay(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                User_SharedPreference UserSp = new User_SharedPreference();
                // Each path finishes the splash, so going back from login or home does not return
                // here.
                if (!UserSp.isLoggedIn(context)) {
                    Intent intent = new Intent(splash.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(context, home.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving, or a rotation, drops the pending move; a new splash schedules its own.
        handler.removeCallbacksAndMessages(null);
    }

    private void showEnableWifiAlert(Context context, String mesg, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        // Not cancelable and with only the yes button, so the only way past this dialog is to turn
        // Wi‑Fi on.
        builder.setMessage(mesg).setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        wifi.setWifiEnabled(true);
                        dialog.cancel();
                        // The move is scheduled only after the tap, so no callback is pending
                        // while the dialog is open.
                        openNextScreenAfterDelay();
                    }
                });
        builder.show();
    }


}
