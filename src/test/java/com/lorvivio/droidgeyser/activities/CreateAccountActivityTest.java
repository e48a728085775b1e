/*
 * Drives the sign-up screen under Robolectric. Each test opens CreateAccountActivity, and fill
 * sets its four fields and presses register. The test then reads the outcome either from a field's
 * error or from the bottom sheet that awaitSheet waits for. The valid path follows OK back to
 * LoginActivity and logs in with the new address and password, so the account must work right
 * after sign-up. setUp calls TestSupport.startStandIns and wifiConnected before each test, and
 * each test instance gets its own random address.
 */
package com.lorvivio.droidgeyser.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.TestSupport;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest {

    /** A top-level domain of more than four letters, as many are. */
    private final String email = "bo" + UUID.randomUUID().toString().substring(0, 8) + "@example.energy";

    @Before
    public void setUp() {
        TestSupport.startStandIns();
        TestSupport.wifiConnected();
    }

    /** Opens the form the way the login screen's create_account link does. */
    private CreateAccountActivity openFromLogin() {
        // setup() takes the login screen through create, start and resume, so the link's click
        // handler is live. The intent it starts is checked and then passed on, so the form gets
        // whatever extras the login screen put in it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.create_account).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(CreateAccountActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CreateAccountActivity.class, intent).setup().get();
    }

    /**
     * Every call is a full submission, because register is pressed after all four fields are set.
     * A case that differs in one field therefore still resends the other three.
     */
    private static void fill(CreateAccountActivity activity, String name, String email, String password, String phone) {
        ((EditText) activity.findViewById(R.id.edit_username)).setText(name);
        ((EditText) activity.findViewById(R.id.edit_emailid)).setText(email);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        ((EditText) activity.findViewById(R.id.edit_phone_number)).setText(phone);
        activity.findViewById(R.id.button_register).performClick();
    }

    private static Dialog awaitSheet() {
        // The reply arrives asynchronously, so the main looper is idled until the latest dialog is
        // a bottom sheet. A dialog of any other type does not end the wait.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.design.widget.BottomSheetDialog);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog sheet, int id) {
        TextView view = sheet.findViewById(id);
        // A hidden view gives null rather than its old text, so an assertEquals against a string
        // fails if the sheet hides that line.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void validFormCreatesAccountThatCanLogIn() {
        CreateAccountActivity activity = openFromLogin();
        fill(activity, "Bo", email, "secret123", "5550100100");
        Dialog sheet = awaitSheet();
        assertEquals("Confirm your email address", text(sheet, R.id.tiltle_text_view));
        assertEquals("A confirmation mail has been sent to your email address. Please open it to activate your account.",
                text(sheet, R.id.msg_text_view));

        // OK must both finish the form and start LoginActivity. That intent is then used to build
        // the login screen the user would land on.
        sheet.findViewById(R.id.ok_button).performClick();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        LoginActivityTest.type(login, email, "secret123");
        // The test waits for the login screen to finish and checks that it started home, which
        // shows the freshly registered credentials are accepted.
        TestSupport.idleUntil(login::isFinishing);
        assertEquals(home.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingWhileTheSignUpIsPendingShowsNothingAfterwards() {
        // Built without the login intent, because this test only needs the form's submit path.
        ActivityController<CreateAccountActivity> screen = Robolectric.buildActivity(CreateAccountActivity.class).setup();
        fill(screen.get(), "Bo", email, "secret123", "5550100100");
        // The screen is torn down right after submitting, before the reply can be shown.
        screen.pause().stop().destroy();
        // idleUntil only serves to run the looper for two seconds of wall-clock time: a start at t
        // gives an end at t + 2000 ms. Any late reply can arrive in that time, and no bottom sheet
        // may then show for the destroyed screen.
        long end = System.currentTimeMillis() + 2000;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > end);
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.support.design.widget.BottomSheetDialog);
    }

    @Test
    public void eachInvalidFieldShowsItsErrorAndKnownEmailIsRefused() {
        CreateAccountActivity activity = openFromLogin();
        // Each row holds name, email, password, phone and the expected error, and each differs
        // from the valid form in one field. For example, 'secret1' has seven characters, one short
        // of eight, and '555010010' has nine digits where the valid number has ten.
        String[][] cases = {
                {"", email, "secret123", "5550100100", "Please enter a username"},
                {"Bo", "", "secret123", "5550100100", "Please enter your email address"},
                {"Bo", "bo@example", "secret123", "5550100100", "Please enter a valid email address"},
                {"Bo", email, "", "5550100100", "Please enter a password"},
                {"Bo", email, "secret1", "5550100100", "Password must be at least 8 characters"},
                {"Bo", email, "secret123", "", "Please enter a phone number"},
                {"Bo", email, "secret123", "555010010", "Please enter a valid phone number"},
        };
        // Parallel to cases: fields[i] is the input that must take focus and carry the error for
        // cases[i]. The two arrays must therefore keep the same length and order.
        int[] fields = {R.id.edit_username, R.id.edit_emailid, R.id.edit_emailid, R.id.edit_password,
                R.id.edit_password, R.id.edit_phone_number, R.id.edit_phone_number};
        for (int i = 0; i < cases.length; i++) {
            String[] c = cases[i];
            fill(activity, c[0], c[1], c[2], c[3]);
            EditText field = activity.findViewById(fields[i]);
            assertTrue(field.isFocused());
            assertEquals(c[4], field.getError().toString());
        }
        // None of the seven invalid submissions may open any dialog.
        assertEquals(null, ShadowDialog.getLatestDialog());

        // Once this address has gone through TestSupport.signIn, the same valid form gets the 'Try
        // again later' sheet. The form stays open, and register is enabled again for another try.
        TestSupport.signIn("Bo", email, "secret123");
        fill(activity, "Bo", email, "secret123", "5550100100");
        Dialog sheet = awaitSheet();
        assertEquals("Try again later", text(sheet, R.id.tiltle_text_view));
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.button_register).isEnabled());
    }
}
