package com.lorvivio.droidgeyser.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.lorvivio.droidgeyser.TestSupport;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Nothing in the app opens the profile or register screen: they are started by Intent. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private static List<String> open(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
        return TestSupport.visibleTexts(activity.getWindow().getDecorView());
    }

    @Test
    public void profileAndRegisterScreensOpen() {
        assertEquals(List.of("Back", "Profile", "My Network", "Add User", "Remove User", "Logout"), open(ProfileActivity.class));
        assertEquals(List.of("Register"), open(register.class));
    }
}
