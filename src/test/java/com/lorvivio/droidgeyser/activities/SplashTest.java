/*
 * Checks where the launcher screen leads. With Wi-Fi on, it goes to login when nobody is stored
 * and to home when a login is stored. With Wi-Fi off, it asks to enable Wi-Fi and goes on only
 * after Yes. Each test starts the splash from the package's launch intent and advances the main
 * looper clock by two seconds before reading the next started activity.
 */
package com.lorvivio.droidgeyser.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.lorvivio.droidgeyser.TestSupport;
import com.lorvivio.droidgeyser.shared_preferences.User_SharedPreference;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * The package manager's launch intent shows that splash is the screen the launcher opens.
     */
    private Intent launch() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    private String nextScreen(splash activity) {
        // Advancing the clock two seconds lets a delayed start posted by the splash run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void wifiOnAndNobodyLoggedInLeadsToLogin() {
        TestSupport.loopbackWifi().setWifiEnabled(true);
        splash activity = Robolectric.buildActivity(splash.class, launch()).setup().get();
        assertEquals(LoginActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void storedLoginLeadsToHome() {
        TestSupport.loopbackWifi().setWifiEnabled(true);
        // Stores a login so the splash treats the user as signed in.
        new User_SharedPreference().setLogin(RuntimeEnvironment.getApplication(), true, "Ann", "ann@example.com", "t1");
        splash activity = Robolectric.buildActivity(splash.class, launch()).setup().get();
        assertEquals(home.class.getName(), nextScreen(activity));
    }

    @Test
    public void wifiOffAsksToEnableItAndYesGoesOn() {
        WifiManager wifi = TestSupport.loopbackWifi();
        wifi.setWifiEnabled(false);
        splash activity = Robolectric.buildActivity(splash.class, launch()).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // While the dialog is unanswered, two seconds pass and no screen starts.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After Yes the splash goes on to login, since no login is stored.
        assertEquals(LoginActivity.class.getName(), nextScreen(activity));
    }
}
