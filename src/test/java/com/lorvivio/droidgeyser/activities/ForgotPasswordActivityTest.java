/*
 * Tests the password-reset screen reached from login. submit types an address, presses enter and
 * waits for the bottom sheet that carries the server's answer. A registered address gets the
 * success sheet, an unknown one the refusal, and invalid input only a field error with no dialog.
 * OK and close each finish the screen. setUp calls TestSupport.startStandIns before each test.
 */
package com.lorvivio.droidgeyser.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.widget.EditText;

import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.TestSupport;
import com.lorvivio.droidgeyser.rest.CreateAccountRequest;
import com.lorvivio.droidgeyser.rest.RestClient;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    /**
     * A random address per test instance, so it is unknown to the server until a test registers
     * it.
     */
    private final String email = "cy" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";

    @Before
    public void setUp() {
        TestSupport.startStandIns();
    }

    private ForgotPasswordActivity openFromLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot_password).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
    }

    private static Dialog submit(ForgotPasswordActivity activity, String address) {
        ((EditText) activity.findViewById(R.id.email_edit_Text)).setText(address);
        activity.findViewById(R.id.enter_button).performClick();
        // The reply arrives asynchronously, so the looper is idled until the latest dialog is a
        // bottom sheet.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void registeredAddressGetsTheServersMessageAndOkCloses() {
        // Registers the address with a blocking call on the account API, so it is known before the
        // reset is requested.
        new RestClient().getApiService().onCreateAccount(new CreateAccountRequest("Cy", email, "secret123", "5550100100"))
                .toBlocking().first();
        ForgotPasswordActivity activity = openFromLogin();
        Dialog sheet = submit(activity, email);
        assertEquals("Password reset mail sent", LoginActivityTest.sheetTitle(sheet));
        sheet.findViewById(R.id.ok_button).performClick();
        // OK must both dismiss the sheet and finish the screen.
        assertFalse(sheet.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancellingAndLeavingBeforeTheReplyShowsNothingAfterwards() {
        ActivityController<ForgotPasswordActivity> screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup();
        ((EditText) screen.get().findViewById(R.id.email_edit_Text)).setText(email);
        screen.get().findViewById(R.id.enter_button).performClick();
        // Cancels whichever dialog submitting opened, then destroys the screen before any reply.
        ShadowDialog.getLatestDialog().cancel();
        screen.pause().stop().destroy();
        // Two seconds of wall-clock time let a late reply arrive. That reply must not open a sheet
        // for the destroyed screen.
        long end = System.currentTimeMillis() + 2000;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > end);
        assertFalse(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
    }

    @Test
    public void badAddressShowsErrorAndUnknownOneTheRefusalWhoseCloseCloses() {
        ForgotPasswordActivity activity = openFromLogin();
        EditText field = activity.findViewById(R.id.email_edit_Text);
        // An empty address and one without a dot in its domain both get the same error, and
        // neither submission opens a dialog.
        for (String bad : new String[]{"", "cy@example"}) {
            field.setText(bad);
            activity.findViewById(R.id.enter_button).performClick();
            assertEquals("Please enter a valid email address", field.getError().toString());
        }
        assertNull(ShadowDialog.getLatestDialog());

        // This test never registers its address, so the server's refusal sheet is expected.
        Dialog sheet = submit(activity, email);
        assertEquals("No account with this email", LoginActivityTest.sheetTitle(sheet));
        sheet.findViewById(R.id.close_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
