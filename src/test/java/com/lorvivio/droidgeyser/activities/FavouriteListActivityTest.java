/*
 * Checks the favourites flow. Home opens FavouriteListActivity, which lists stored favourites. Add
 * to Favourites lists the other heaters for selecting and saving. A long press on a favourite
 * offers removal through a popup menu. Rows are read from the attached RecyclerView children and
 * storedFavourites reads the database directly, so each step is checked on screen and in storage.
 * The second test checks that a row's selection mark follows the heater it shows after scrolling
 * recycles its view.
 */
package com.lorvivio.droidgeyser.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.TestSupport;
import com.lorvivio.droidgeyser.database_services.db_files.DBHelper;
import com.lorvivio.droidgeyser.model.Device;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FavouriteListActivityTest {

    /**
     * The database helper and the popup-window lookup both go through this Robolectric
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only attached children are read, so rows scrolled out of view are missing from the result.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.addAll(TestSupport.visibleTexts(list.getChildAt(i)));
        }
        return names;
    }

    private List<String> storedFavourites() {
        List<String> names = new ArrayList<>();
        // Reads favourites straight from the database in stored order, passing 1 as
        // getFavouriteDevices takes it. Comparing this with names() shows whether screen and
        // storage agree.
        for (Device device : new DBHelper(app).getFavouriteDevices(1)) {
            names.add(device.getName());
        }
        return names;
    }

    /**
     * Depth-first search that returns the first ListView found, or null. The popup's menu list is
     * reached this way.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger held on the view past the long-press time, then lifted. */
    private static void longPress(View view) {
        // Both events share the down time. The looper is idled 100 ms past the long-press timeout,
        // so the long-press callback fires before ACTION_UP.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        // Runs whatever the lift posted, so a click triggered on ACTION_UP would show up in
        // getNextStartedActivity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsFavouritesAddsChosenOnesAndRemovesOneByLongPress() {
        TestSupport.startStandIns();
        TestSupport.wifiConnected();
        DBHelper db = new DBHelper(app);
        // Porch differs from Loft and Annex only in the sixth argument, and it alone is listed as
        // a favourite below.
        db.storeMacIdToDb("Porch", "A1B2C3D4E521", "127.0.0.1", "station_mode", 1, 1, "HomeNet", "LorvivioAdoniaPlusGeyser");
        db.storeMacIdToDb("Loft", "A1B2C3D4E522", "127.0.0.1", "station_mode", 1, 0, "HomeNet", "LorvivioAdoniaPlusGeyser");
        db.storeMacIdToDb("Annex", "A1B2C3D4E523", "127.0.0.1", "station_mode", 1, 0, "HomeNet", "LorvivioAdoniaPlusGeyser");

        home start = Robolectric.buildActivity(home.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        start.findViewById(R.id.text_favourites).performClick();
        // The controller is kept so the screen can later be taken through a pause-to-resume cycle.
        ActivityController<FavouriteListActivity> controller =
                Robolectric.buildActivity(FavouriteListActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        FavouriteListActivity favourites = controller.get();
        RecyclerView list = favourites.findViewById(R.id.recycler_favorite_list);
        assertEquals(List.of("Porch"), names(list));

        favourites.findViewById(R.id.image_add_to_favourites).performClick();
        Intent add = shadowOf(favourites).getNextStartedActivity();
        AddToFavouritesActivity adding = Robolectric.buildActivity(AddToFavouritesActivity.class, add).setup().get();
        RecyclerView candidates = adding.findViewById(R.id.recyler_non_fav_list);
        assertEquals(List.of("Loft", "Annex"), names(candidates));
        // Selecting the first candidate, Loft, must show its check mark.
        candidates.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, candidates.getChildAt(0).findViewById(R.id.iv_selected_image).getVisibility());
        adding.findViewById(R.id.text_save).performClick();
        assertTrue(adding.isFinishing());
        // Save finishes the picker and stores Loft after Porch.
        assertEquals(List.of("Porch", "Loft"), storedFavourites());

        // Restarting and resuming, as when the user returns from the picker, must refresh the list
        // to the stored favourites.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Porch", "Loft"), names(list));

        // The long press opens the menu alone: lifting the finger does not open the heater screen
        longPress(list.getChildAt(0));
        assertNull(shadowOf(favourites).getNextStartedActivity());
        ListView menu = listIn(shadowOf(app).getLatestPopupWindow().getContentView());
        assertEquals(List.of("Remove from favourites"), TestSupport.visibleTexts(menu));
        // Clicking the only menu item removes Porch from both storage and the list.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Loft"), storedFavourites());
        assertEquals(List.of("Loft"), names(list));
    }

    /** On Add to Favourites a row view reused by scrolling shows and toggles the heater it now holds. */
    @Test
    public void rowsReusedWhileScrollingMarkTheHeaterTheyNowShow() {
        TestSupport.startStandIns();
        TestSupport.wifiConnected();
        DBHelper db = new DBHelper(app);
        for (int i = 0; i < 12; i++) {
            // Twelve non-favourite heaters, with MACs ending 40 to 51, are enough for the list to
            // scroll and recycle rows.
            db.storeMacIdToDb("Room " + i, "A1B2C3D4E5" + (40 + i), "127.0.0.1", "station_mode", 1, 0, "HomeNet", "LorvivioAdoniaPlusGeyser");
        }
        AddToFavouritesActivity adding = Robolectric.buildActivity(AddToFavouritesActivity.class,
                new Intent(app, AddToFavouritesActivity.class)).setup().get();
        RecyclerView candidates = adding.findViewById(R.id.recyler_non_fav_list);
        View first = candidates.getChildAt(0);
        first.performClick();
        // Scrolled on until the first row's view comes back holding another heater
        for (int i = 0; i < 30 && candidates.getChildAdapterPosition(first) <= 0; i++) {
            candidates.scrollBy(0, 50);
        }
        int now = candidates.getChildAdapterPosition(first);
        assertTrue(now > 0);
        // The recycled view must now show Room now and no check mark, though it was clicked while
        // it held Room 0.
        assertEquals(List.of("Room " + now), TestSupport.visibleTexts(first));
        assertEquals(View.GONE, first.findViewById(R.id.iv_selected_image).getVisibility());
        first.performClick();
        adding.findViewById(R.id.text_save).performClick();
        // Both the earlier selection and the new one are saved, so selections follow heaters
        // rather than row views.
        assertEquals(List.of("Room 0", "Room " + now), storedFavourites());
    }
}
