/*
 * Checks that the profile and register screens open with the expected labels, and that Back and
 * Logout leave the profile. The logout test goes through the confirmation dialog twice, first with
 * No and then with Yes. After Yes the profile must finish, the stored login must be cleared and
 * the login screen must open next.
 */
package com.lorvivio.droidgeyser.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.TestSupport;
import com.lorvivio.droidgeyser.shared_preferences.User_SharedPreference;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Nothing in the app opens the register screen: it is started by Intent. The profile's My Network,
 * Add User and Remove User are followed in MyUsersActivityTest and AddUserActivityTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * Starts the screen with an explicit intent and takes it through the full setup lifecycle.
     */
    private static Activity open(Class<? extends Activity> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /**
     * Returns the visible texts of the whole window, in the order the helper walks the view tree.
     */
    private static List<String> texts(Activity activity) {
        return TestSupport.visibleTexts(activity.getWindow().getDecorView());
    }

    @Test
    public void profileAndRegisterScreensOpenAndBackLeavesTheProfile() {
        Activity profile = open(ProfileActivity.class);
        assertEquals(List.of("Back", "Profile", "My Network", "Add User", "Remove User", "Logout"), texts(profile));
        // The register screen shows only its heading.
        assertEquals(List.of("Register"), texts(open(register.class)));
        profile.findViewById(R.id.profile_back).performClick();
        assertTrue(profile.isFinishing());
    }

    @Test
    public void logoutAsksThenEndsTheSessionAndOpensLogin() {
        TestSupport.startStandIns();
        TestSupport.wifiConnected();
        TestSupport.signIn("Jo", "jo.profile@example.com", "secret123");
        Activity profile = open(ProfileActivity.class);
        // No comes first. The check at the top of the next pass proves the profile stayed open
        // after it, and the pass with Yes ends the session.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertFalse(profile.isFinishing());
            profile.findViewById(R.id.logout).performClick();
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(TestSupport.visibleTexts(ask.getWindow().getDecorView()).contains(profile.getString(R.string.logout_message)));
            ask.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The dialog must close after either answer.
            assertFalse(ask.isShowing());
        }
        // Logout completes asynchronously, so the main looper is idled until the profile is
        // finishing.
        TestSupport.idleUntil(profile::isFinishing);
        assertEquals("Logged out successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(new User_SharedPreference().isLoggedIn(profile));
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }
}
