/*
 * Follows a user from home to the areas list, into one area and on to each of its heaters. Three
 * heaters are stored: Sink and Tap in area 4, Shower in area 5, with Tap in Cloud mode and no
 * address. Each heater gets its own temperature, so every heater screen's reading shows which
 * device it actually asked about.
 */
package com.lorvivio.droidgeyser.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.TestSupport;
import com.lorvivio.droidgeyser.database_services.db_files.DBHelper;
import com.lorvivio.droidgeyser.model.Area;
import com.lorvivio.droidgeyser.utils.ConstantUtils;

import java.util.List;

import heater.Heaters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListViewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void areaOpensItsHeatersAndEachHeaterScreenShowsItsOwnStatus() {
        // The servers and Wi-Fi must be up before any heater screen opens, because each one sends
        // a status request on creation.
        TestSupport.startStandIns();
        TestSupport.wifiConnected();
        DBHelper db = new DBHelper(app);
        db.storeMacIdToDb("Sink", "A1B2C3D4E511", "127.0.0.1", "station_mode", 4, 0, "HomeNet", "LorvivioAdoniaPlusGeyser");
        db.storeMacIdToDb("Shower", "A1B2C3D4E512", "127.0.0.1", "station_mode", 5, 0, "HomeNet", "LorvivioAdoniaPlusGeyser");
        db.storeMacIdToDb("Tap", "A1B2C3D4E513", "", "Cloud", 4, 0, "HomeNet", "LorvivioAdoniaPlusGeyser");
        Heaters.get("A1B2C3D4E511").currentTemperature = 41;
        Heaters.get("A1B2C3D4E512").currentTemperature = 55;
        Heaters.get("A1B2C3D4E513").currentTemperature = 47;

        home start = Robolectric.buildActivity(home.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        start.findViewById(R.id.text_listview).performClick();
        Intent areas = shadowOf(start).getNextStartedActivity();
        // The areas screen is built from the intent home recorded, as if the tap had opened it.
        ListViewActivity list = Robolectric.buildActivity(ListViewActivity.class, areas).setup().get();
        RecyclerView rows = list.findViewById(R.id.area_list_view);
        // Each area row shows how many heaters the area holds
        assertEquals(List.of("Kitchen", "2"), TestSupport.visibleTexts(rows.getChildAt(3)));

        rows.getChildAt(3).performClick();
        Intent inArea = shadowOf(list).getNextStartedActivity();
        assertEquals(4, ((Area) inArea.getSerializableExtra("bundle")).getAreaId());
        // Heater rows for area 4 are expected in storage order, with Sink first and Tap second.
        DevicesInAreaActivity kitchen = Robolectric.buildActivity(DevicesInAreaActivity.class, inArea).setup().get();
        RecyclerView heaters = kitchen.findViewById(R.id.recycler_devices_in_list);
        assertEquals(List.of("Back", "Kitchen", "Sink", "Tap"), TestSupport.visibleTexts(kitchen.getWindow().getDecorView()));

        // Shower was opened from home before: each screen still asks for its own heater
        String[] shown = {"Current Temp 41°C", "Current Temp 47°C"};
        for (int row = 0; row < 2; row++) {
            // MAC_ID is set to Shower's MAC before each tap, so a screen that read it instead of
            // its own Device would show 55.
            ConstantUtils.MAC_ID = "A1B2C3D4E512";
            heaters.getChildAt(row).performClick();
            Intent heater = shadowOf(kitchen).getNextStartedActivity();
            assertEquals(geyser.class.getName(), heater.getComponent().getClassName());
            geyser screen = Robolectric.buildActivity(geyser.class, heater).setup().get();
            // The row's expected text is copied into a local so the lambda can capture it; Sink
            // shows 41 through its address and Tap shows 47 through the cloud.
            String expected = shown[row];
            TestSupport.idleUntil(() -> expected.equals(((TextView) screen.findViewById(R.id.txt_current_temp1)).getText().toString()));
        }
    }
}
