package com.lorvivio.droidgeyser.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.TestSupport;
import com.lorvivio.droidgeyser.rest.CreateAccountRequest;
import com.lorvivio.droidgeyser.rest.RestClient;
import com.lorvivio.droidgeyser.shared_preferences.User_SharedPreference;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The random eight-character suffix gives each test instance its own address, so the account
     * created in setUp is a new one every time.
     */
    private final String email = "ann" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";

    @Before
    public void setUp() {
        TestSupport.startStandIns();
        // Blocking on first() means the account exists before any activity tries to log in with
        // it.
        new RestClient().getApiService().onCreateAccount(new CreateAccountRequest("Ann", email, "secret123", "5550100100"))
                .toBlocking().first();
    }

    /**
     * Fills both fields and taps the login button. Each call overwrites what the previous call
     * typed, so one activity can be reused for several attempts.
     */
    static void type(LoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.login_email)).setText(email);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
    }

    /**
     * Reads the title of the sheet the activity shows on a refused login. The view id is used
     * exactly as the layout spells it.
     */
    static String sheetTitle(Dialog sheet) {
        return ((TextView) sheet.findViewById(R.id.tiltle_text_view)).getText().toString();
    }

    @Test
    public void registeredAccountReachesHomeAndIsStored() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, email, "secret123");
        // Login finishes asynchronously, so the main looper is idled until the activity calls
        // finish.
        TestSupport.idleUntil(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        // Success must start the home screen.
        assertEquals(home.class.getName(), next.getComponent().getClassName());
        Context app = RuntimeEnvironment.getApplication();
        String token = new User_SharedPreference().getToken(app);
        assertTrue(new User_SharedPreference().isLoggedIn(app));
        // The same token must also be present under "token" in the default shared preferences, not
        // only in User_SharedPreference.
        assertEquals(token, PreferenceManager.getDefaultSharedPreferences(app).getString("token", null));
        // The email is expected in the private "USER_PREFERENCES" file.
        assertEquals(email, app.getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE).getString("email", null));
    }

    @Test
    public void refusalsAndFieldErrorsKeepTheScreen() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText emailField = activity.findViewById(R.id.login_email);
        EditText passwordField = activity.findViewById(R.id.login_password);

        // Both the empty address and "ann@" get the same email error.
        type(activity, "", "secret123");
        assertEquals("Please enter a valid email address", emailField.getError().toString());
        type(activity, "ann@", "secret123");
        assertEquals("Please enter a valid email address", emailField.getError().toString());
        type(activity, email, "");
        assertEquals("Please enter a password", passwordField.getError().toString());

        // With valid-looking input the request does reach the service, so the test waits for the
        // refusal sheet to appear.
        type(activity, email, "wrong-password");
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Invalid email or password", sheetTitle(ShadowDialog.getLatestDialog()));
        // A refusal must not finish the activity, start another screen or leave a stored login.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new User_SharedPreference().isLoggedIn(activity));
    }
}
