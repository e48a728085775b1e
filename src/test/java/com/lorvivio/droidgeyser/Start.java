/*
 * Walks the app's launch path under Robolectric. It sets up the local heater device and cloud
 * servers and loopback Wi-Fi, resolves the launcher activity from the package manager and starts
 * it, then lets the main looper run two seconds and builds at most one follow-on activity. The
 * reached screen is then drawn into a bitmap and written as a PNG, and its class and visible texts
 * are printed.
 */
package com.lorvivio.droidgeyser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start (not part of the test run): starts the heater stand-in, launches the
 * manifest's launcher activity as Android would, follows it to the screen it leads to, prints that
 * activity and its visible texts and saves its screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        TestSupport.startStandIns();
        TestSupport.loopbackWifi();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent names its component only by class name, so the class is loaded
        // reflectively and narrowed to Activity for buildActivity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // idleFor also advances the looper clock, so main-thread work posted with delays of up to
        // two seconds runs here; getNextStartedActivity then reports the screen that work opened,
        // or null.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        View screen = activity.getWindow().getDecorView();
        // The decor view's size after setup sets the bitmap size; drawing into a Canvas over that
        // bitmap captures the whole window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Activity reached: " + activity.getClass().getName());
        System.out.println("Visible texts: " + TestSupport.visibleTexts(screen));
        System.out.println("Screen saved to target/start.png");
    }
}
