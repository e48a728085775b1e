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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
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

    @Before
    public void setUp() {
        TestSupport.startStandIns();
        ConstantUtils.devicesToDisplay = new ArrayList<>();
        ConstantUtils.selectedAreaPosition = 0;
        ConstantUtils.selectedAreaId = 1;
    }

    /** Opens home's area menu and picks the given item; returns the screen it started, if any. */
    private Intent areaMenu(int item) {
        home activity = Robolectric.buildActivity(home.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.text_add_edit_area).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(item), item, item);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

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
    public void areaMenuAddsEditsAndRemovesAreas() {
        Intent add = areaMenu(0);
        assertNull(add.getSerializableExtra("bundle"));
        assertTrue(save(add, "Garage").isFinishing());
        assertFalse(save(add, "kitchen").isFinishing());
        assertEquals(1, areaNames().stream().filter(n -> n.equalsIgnoreCase("kitchen")).count());

        ConstantUtils.selectedAreaPosition = areaNames().indexOf("Garage");
        Intent edit = areaMenu(1);
        AddEditAreaActivity screen = save(edit, "Lobby");
        assertEquals("Lobby", ((EditText) screen.findViewById(R.id.edit_area_name)).getText().toString());
        assertFalse(screen.isFinishing());
        assertTrue(save(edit, "Garden").isFinishing());
        assertTrue(areaNames().contains("Garden"));
        assertFalse(areaNames().contains("Garage"));

        assertNull(areaMenu(2));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.visibleTexts(confirm.getWindow().getDecorView()).toString().contains("Garden"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(areaNames().contains("Garden"));
        assertEquals(areaNames().size(), ConstantUtils.allArea.size());
    }

    /**
     * Makes a camera app answer ACTION_IMAGE_CAPTURE. FileProvider keeps each authority's roots in a
     * static cache, which would still hold an earlier test's files directory: it is emptied.
     */
    static void installCamera() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** Plays the camera: writes a picture where the capture intent says and returns RESULT_OK. */
    static void takePicture(Activity activity) throws Exception {
        // runs ButterKnife's re-enable of debounced clicks (a static flag), which later tests need
        shadowOf(Looper.getMainLooper()).idle();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.lorvivio.geyser.provider", output.getAuthority());
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // file_paths.xml: "pictures" is the app's external Pictures directory
        assertEquals("pictures", output.getPathSegments().get(0));
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        assertTrue(file.exists());
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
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

        Area attic = ConstantUtils.allArea.get(ConstantUtils.allArea.size() - 1);
        assertEquals("Attic", attic.getAreaName());
        assertNotNull(attic.getAreaImage());
        Intent edit = new Intent(app, AddEditAreaActivity.class).putExtra("bundle", attic);
        screen = Robolectric.buildActivity(AddEditAreaActivity.class, edit).setup().get();
        assertEquals(8, shown(screen).getWidth());
    }

    private static Bitmap shown(AddEditAreaActivity screen) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.image_area_photo)).getDrawable()).getBitmap();
    }
}
