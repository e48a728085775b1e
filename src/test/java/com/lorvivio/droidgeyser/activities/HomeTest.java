/*
 * Covers the home screen: the device list, the drawer menu, back-to-exit, and the camera photo for
 * the selected area. setUp resets the static device list, area selection and home.devicesAdapter,
 * so each new home builds its list from the database. Each test starts home through start, which
 * idles the looper so posted work has filled the views before anything is checked.
 */
package com.lorvivio.droidgeyser.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.ListView;

import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.TestSupport;
import com.lorvivio.droidgeyser.database_services.db_files.DBHelper;
import com.lorvivio.droidgeyser.model.Device;
import com.lorvivio.droidgeyser.model.MyDrawerLayout;
import com.lorvivio.droidgeyser.utils.ConstantUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startStandIns();
        // These are statics, so rows or an adapter left by an earlier test would otherwise appear
        // in this home.
        ConstantUtils.devicesToDisplay = new ArrayList<>();
        ConstantUtils.selectedAreaPosition = 0;
        ConstantUtils.selectedAreaId = 1;
        home.devicesAdapter = null;
    }

    private home start() {
        home activity = Robolectric.buildActivity(home.class).setup().get();
        // Idling runs the work the activity posts during setup, such as filling the device list.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private List<String> rows(home activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_devices);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's visible texts are joined with spaces, giving, for example, "Bath S" for a
            // name and a mode letter.
            texts.add(String.join(" ", TestSupport.visibleTexts(list.getChildAt(i))));
        }
        return texts;
    }

    @Test
    public void listsHeatersInStationOrCloudModeAndOpensTheHeaterScreen() {
        DBHelper db = new DBHelper(app);
        db.storeMacIdToDb("Bath", "A1B2C3D4E501", "127.0.0.1", "station_mode", 1, 0, "HomeNet", "LorvivioAdoniaPlusGeyser");
        db.storeMacIdToDb("Cabin", "A1B2C3D4E502", "127.0.0.1", "station_mode", 1, 0, "CabinNet", "LorvivioAdoniaPlusGeyser");
        TestSupport.onNetwork("HomeNet", null);
        home activity = start();
        assertEquals(List.of("Bath S", "Cabin C"), rows(activity));

        RecyclerView list = activity.findViewById(R.id.recycler_devices);
        list.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(geyser.class.getName(), started.getComponent().getClassName());
        Device device = (Device) started.getSerializableExtra("bundle");
        assertEquals("A1B2C3D4E502", device.getMacId());
        assertEquals("Cloud", device.getMode());

        TestSupport.onNetwork("LorvivioAdonia_E502", null);
        list.getChildAt(0).performClick();
        // null means the tap started no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.visibleTexts(alert.getWindow().getDecorView()).contains(app.getString(R.string.connected_to_another_geyser)));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndBackTwiceAsksToExit() {
        home activity = start();
        activity.onBackPressed();
        assertEquals(app.getString(R.string.tap_again), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.visibleTexts(exit.getWindow().getDecorView()).contains(app.getString(R.string.are_you_sure_you_want_to_exit)));
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        activity = start();
        MyDrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.image_drawer).performClick();
        // The drawer opens by animation, so the loop advances time in 20 ms steps and calls
        // computeScroll, giving up after 50 steps, about one second.
        for (int i = 0; i < 50 && !drawer.isDrawerOpen(Gravity.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll(); // the open animation advances on draw passes
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        ListView menu = activity.findViewById(R.id.list_slidermenu);
        // Visible text 0 is skipped; texts 1 to 5 are the menu item labels.
        assertEquals(List.of("Home", "Add Geyser", "My Devices", "Help", "Logout"), TestSupport.visibleTexts(menu).subList(1, 6));

        // Position 0 starts ProfileActivity, so menu positions run one ahead of the labels above:
        // 1 is Home, 5 is Logout.
        assertEquals(ProfileActivity.class.getName(), clickItem(activity, 0));
        assertEquals(MyDevices.class.getName(), clickItem(activity, 3));
        assertEquals(HelpActivity.class.getName(), clickItem(activity, 4));
        // Logout starts nothing and asks first; the negative button dismisses it.
        assertEquals(null, clickItem(activity, 5));
        AlertDialog logout = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.visibleTexts(logout.getWindow().getDecorView()).contains(app.getString(R.string.logout_message)));
        logout.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // GPS is enabled before Add Geyser, which then starts AddNewGeyserActivity and finishes
        // home.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals(AddNewGeyserActivity.class.getName(), clickItem(activity, 2));
        assertTrue(activity.isFinishing());
        // Home (position 1) is tried on a new home, since the earlier one is already finishing.
        assertEquals(home.class.getName(), clickItem(start(), 1));
    }

    private String clickItem(home activity, int position) {
        ListView menu = activity.findViewById(R.id.list_slidermenu);
        // Uses the position as the item id as well, and idles so the click handler's posted work
        // runs before the started intent is read.
        menu.performItemClick(menu.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void cameraPictureBecomesTheSelectedAreasPhoto() throws Exception {
        AddEditAreaActivityTest.installCamera();
        home activity = start();
        activity.findViewById(R.id.home_camera).performClick();
        AddEditAreaActivityTest.takePicture(activity);
        assertEquals(8, ((BitmapDrawable) activity.findViewById(R.id.profile_pic_box_id).getBackground()).getBitmap().getWidth());
        byte[] stored = new DBHelper(app).getArea(ConstantUtils.selectedAreaId).getAreaImage();
        assertEquals(8, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
    }
}
