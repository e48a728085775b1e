/*
 * Drives the area screens from the home activity. The area menu's items open AddEditAreaActivity
 * for a new area (0) or for the chosen area (1), or ask to delete the chosen area (2). Results are
 * checked against the names DBHelper reads from the database. A second test plays a camera app to
 * give AddEditAreaActivity a picture, then checks that it is shown scaled down and shown again
 * when the saved area is reopened. setUp resets the static ConstantUtils device list and area
 * selection (position 0, id 1), and the helpers share the last built home through the shown field.
 */
package com.lorvivio.droidgeyser.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.TestSupport;
import com.lorvivio.droidgeyser.database_services.db_files.DBHelper;
import com.lorvivio.droidgeyser.model.Area;
import com.lorvivio.droidgeyser.utils.ConstantUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddEditAreaActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The home built by the last areaMenu call; chosen reads row colours from it, and the first
     * test reads its area list after the deletions.
     */
    private home shown;

    @Before
    public void setUp() {
        TestSupport.startStandIns();
        // These ConstantUtils fields are static and can carry values from an earlier test, so they
        // are reset before home reads them.
        ConstantUtils.devicesToDisplay = new ArrayList<>();
        ConstantUtils.selectedAreaPosition = 0;
        ConstantUtils.selectedAreaId = 1;
    }

    /**
     * Opens home, chooses the named area in its area list (none: the choice stays) and picks the
     * given item of the area menu; returns the screen it started, if any.
     */
    private Intent areaMenu(String area, int item) {
        // setup takes the activity through create, start and resume; the idle that follows runs
        // work posted to the main looper before the list is searched.
        home activity = Robolectric.buildActivity(home.class).setup().get();
        shown = activity;
        shadowOf(Looper.getMainLooper()).idle();
        if (area != null) {
            row(activity, area).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(chosen(area));
        }
        activity.findViewById(R.id.text_add_edit_area).performClick();
        // The area menu is an AlertDialog list; clicking the child at position item picks menu
        // entry item, with id equal to the position.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(item), item, item);
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the picked entry starts no screen, as with the delete entry, which shows a
        // confirmation dialog instead.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Whether the named area's row in the last home shows it as the chosen one. */
    private boolean chosen(String area) {
        // A row counts as chosen when its background is a ColorDrawable whose colour equals
        // R.color.area_selected; any other background type makes the cast throw.
        return app.getColor(R.color.area_selected) == ((ColorDrawable) row(shown, area).getBackground()).getColor();
    }

    /** The named area's row in home's area list, scrolled into view. */
    private View row(home activity, String area) {
        RecyclerView areas = activity.findViewById(R.id.recycler_areas);
        // RecyclerView creates children only for positions near the view, so the name's index in
        // DBHelper's order is scrolled to first; this relies on the adapter listing areas in that
        // same order.
        areas.scrollToPosition(areaNames().indexOf(area));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < areas.getChildCount(); i++) {
            // Rows are matched by any shown text equal to the name, and the first matching child
            // is returned.
            if (TestSupport.visibleTexts(areas.getChildAt(i)).contains(area)) {
                return areas.getChildAt(i);
            }
        }
        throw new AssertionError(area + " is not in home's area list");
    }

    /**
     * Builds a fresh screen for the intent on each call, so one intent can be saved several times;
     * isFinishing on the result tells whether the save was accepted.
     */
    private AddEditAreaActivity save(Intent intent, String name) {
        AddEditAreaActivity screen = Robolectric.buildActivity(AddEditAreaActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.edit_area_name)).setText(name);
        screen.findViewById(R.id.button_save).performClick();
        return screen;
    }

    private List<String> areaNames() {
        List<String> names = new ArrayList<>();
        for (Area area : new DBHelper(app).getAreas()) {
            names.add(area.getAreaName());
        }
        return names;
    }

    @Test
    public void areaMenuAddsAndEditsAndRemovesTheAreaChosenOnHome() {
        // Entry 0 opens the add screen without a "bundle" extra. Garage is accepted and the screen
        // closes, while "kitchen" leaves the screen open and exactly one name equal to kitchen,
        // ignoring case, so the duplicate was not stored.
        Intent add = areaMenu(null, 0);
        assertNull(add.getSerializableExtra("bundle"));
        assertTrue(save(add, "Garage").isFinishing());
        assertFalse(save(add, "kitchen").isFinishing());
        assertEquals(1, areaNames().stream().filter(n -> n.equalsIgnoreCase("kitchen")).count());

        // Lobby leaves the edit screen open with the typed text kept, while Garden closes it and
        // takes Kitchen's place, so an accepted edit renames the area instead of adding one.
        Intent edit = areaMenu("Kitchen", 1);
        AddEditAreaActivity screen = save(edit, "Lobby");
        assertEquals("Lobby", ((EditText) screen.findViewById(R.id.edit_area_name)).getText().toString());
        assertFalse(screen.isFinishing());
        assertTrue(save(edit, "Garden").isFinishing());
        assertTrue(areaNames().contains("Garden"));
        assertFalse(areaNames().contains("Kitchen"));

        // Garden is deleted twice over: the negative button keeps it and the positive button
        // removes it, so contains is true only on the negative pass.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertNull(areaMenu("Garden", 2));
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(TestSupport.visibleTexts(confirm.getWindow().getDecorView()).contains("Are you sure you want to delete Garden?"));
            confirm.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(button == DialogInterface.BUTTON_NEGATIVE, areaNames().contains("Garden"));
        }
        RecyclerView areas = shown.findViewById(R.id.recycler_areas);
        // After the deletion, home's adapter holds as many items as the database has areas, so the
        // shown list follows the removal.
        assertEquals(areaNames().size(), areas.getAdapter().getItemCount());
        // The choice is back on the Default Area, which the menu does not remove
        assertTrue(chosen("Default Area"));
        // With Default Area chosen, the delete entry starts no screen and the latest dialog is
        // still the menu's list dialog, not a confirmation; Default Area stays in the database.
        assertNull(areaMenu(null, 2));
        assertNotNull(((AlertDialog) ShadowDialog.getLatestDialog()).getListView());
        assertTrue(areaNames().contains("Default Area"));
    }

    /**
     * Makes a camera app answer ACTION_IMAGE_CAPTURE. FileProvider keeps each authority's roots in a
     * static cache, which would still hold an earlier test's files directory: it is emptied.
     */
    static void installCamera() throws Exception {
        // sCache is a private static field, so reflection opens it; its map types are not needed
        // to clear it, hence the wildcard cast.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registering a ResolveInfo for ACTION_IMAGE_CAPTURE makes package-manager queries for
        // that action find an activity, so the app goes on to start the capture.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** Plays the camera: writes a picture where the capture intent says and returns RESULT_OK. */
    static void takePicture(Activity activity) throws Exception {
        // runs ButterKnife's re-enable of debounced clicks (a static flag), which later tests need
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivityForResult also removes the recorded start, so a second call would
        // see the next start instead.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.lorvivio.geyser.provider", output.getAuthority());
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // file_paths.xml: "pictures" is the app's external Pictures directory
        assertEquals("pictures", output.getPathSegments().get(0));
        // The file must already exist at the path the content URI maps to; the PNG written below
        // overwrites it.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        assertTrue(file.exists());
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers RESULT_OK for the start that used this intent, so the activity's result
        // handling reads the picture from the file.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    @Test
    public void cameraPictureIsShownStoredAndShownAgainWhenEditing() throws Exception {
        installCamera();
        AddEditAreaActivity screen = Robolectric.buildActivity(AddEditAreaActivity.class).setup().get();
        screen.findViewById(R.id.imageButton).performClick();
        takePicture(screen);
        assertEquals(8, shown(screen).getWidth()); // 64 px at 1/8
        ((EditText) screen.findViewById(R.id.edit_area_name)).setText("Attic");
        screen.findViewById(R.id.button_save).performClick();

        // The saved area is the last entry of the static ConstantUtils.allArea list; its stored
        // image, reopened through the "bundle" extra, again shows 8 px wide.
        Area attic = ConstantUtils.allArea.get(ConstantUtils.allArea.size() - 1);
        assertEquals("Attic", attic.getAreaName());
        assertNotNull(attic.getAreaImage());
        Intent edit = new Intent(app, AddEditAreaActivity.class).putExtra("bundle", attic);
        screen = Robolectric.buildActivity(AddEditAreaActivity.class, edit).setup().get();
        assertEquals(8, shown(screen).getWidth());
    }

    /**
     * The cast to BitmapDrawable throws if the image view holds any other drawable or none.
     */
    private static Bitmap shown(AddEditAreaActivity screen) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.image_area_photo)).getDrawable()).getBitmap();
    }
}
