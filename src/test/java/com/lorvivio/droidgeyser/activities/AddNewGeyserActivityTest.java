/*
 * Checks both ways into AddNewGeyserActivity from home. With GPS enabled and the phone on the
 * DROID_GEYSER access point, the screen forwards straight to ConfigureGeyserActivity with that
 * SSID and finishes. On another network it shows the manual-connect dialog, whose negative button
 * returns to home and finishes the screen. The area options button and drawer position 2 both
 * start the screen.
 */
package com.lorvivio.droidgeyser.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddNewGeyserActivityTest {

    /** Puts the phone on the given network, as the OS reports it. */
    static void locationOn() {
        // Enables the GPS provider on the shadow LocationManager, which both parts of the test
        // rely on.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void addGoesToConfigureOnTheHeatersAccessPointElseAsksToConnectManually() {
        locationOn();
        TestSupport.onNetwork("DROID_GEYSER", "0a:11:22:33:44:01");
        home home = Robolectric.buildActivity(home.class).setup().get();
        // home records the start of AddNewGeyserActivity instead of running it;
        // getNextStartedActivity reads and removes that record so it can be built by hand.
        home.findViewById(R.id.area_options_button).performClick();
        Intent add = shadowOf(home).getNextStartedActivity();
        assertEquals(AddNewGeyserActivity.class.getName(), add.getComponent().getClassName());

        AddNewGeyserActivity onAp = Robolectric.buildActivity(AddNewGeyserActivity.class, add).setup().get();
        Intent configure = shadowOf(onAp).getNextStartedActivity();
        assertEquals(ConfigureGeyserActivity.class.getName(), configure.getComponent().getClassName());
        assertEquals("DROID_GEYSER", configure.getStringExtra("SSID"));
        assertTrue(onAp.isFinishing());

        // On another network, through the drawer's Add Geyser (list position 2 under the header)
        TestSupport.onNetwork("HomeNet", "0a:99:99:99:99:01");
        home drawerHome = Robolectric.buildActivity(home.class).setup().get();
        ListView drawer = drawerHome.findViewById(R.id.list_slidermenu);
        // Passes position and id 2 to the drawer's item listener without a row view.
        drawer.performItemClick(null, 2, 2);
        Intent add2 = shadowOf(drawerHome).getNextStartedActivity();
        AddNewGeyserActivity elsewhere = Robolectric.buildActivity(AddNewGeyserActivity.class, add2).setup().get();
        AlertDialog manual = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(manual.isShowing());
        assertEquals(elsewhere.getString(R.string.manual_message),
                ((TextView) manual.findViewById(android.R.id.message)).getText().toString());
        // The negative button leads back to home and finishes the screen, checked after the looper
        // runs the click's posted work.
        manual.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.class.getName(), shadowOf(elsewhere).getNextStartedActivity().getComponent().getClassName());
        assertTrue(elsewhere.isFinishing());
    }
}
