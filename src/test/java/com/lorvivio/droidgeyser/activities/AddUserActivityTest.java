/*
 * Exercises AddUserActivity against the local cloud server. setUp registers two new accounts and
 * signs in as the second, whose user list starts empty. The tests add and remove the first by
 * e-mail through ProfileActivity's buttons and read the cloud's user list back with the same
 * token. Replies come from other threads, so the tests wait on the main looper with idleUntil
 * until the screen finishes or the expected toast appears.
 */
package com.lorvivio.droidgeyser.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.TestSupport;
import com.lorvivio.droidgeyser.rest.RestClient;
import com.lorvivio.droidgeyser.rest.User;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddUserActivityTest {

    /**
     * An 8-character random prefix from a UUID keeps each test's e-mails unique against the same
     * cloud server, so the accounts signIn creates are new.
     */
    private final String id = UUID.randomUUID().toString().substring(0, 8);
    private final String friend = "fay" + id + "@example.com";
    private String token;

    @Before
    public void setUp() {
        TestSupport.startStandIns();
        TestSupport.wifiConnected();
        TestSupport.signIn("Fay", friend, "secret123");
        // Eve signs in last, so her login is what the stored preferences hold and the screens act
        // for Eve, with Fay the user added.
        token = TestSupport.signIn("Eve", "eve" + id + "@example.com", "secret123");
    }

    /** The e-mails the cloud lists for the signed-in account. */
    static List<String> cloudUsers(String token) {
        JsonObject request = new JsonObject();
        request.addProperty("token", token);
        List<String> ids = new ArrayList<>();
        // toBlocking().first() waits on this thread for the single reply; the ids keep the cloud's
        // order.
        for (User user : new RestClient().getApiService().getUsers(request).toBlocking().first().getUsers()) {
            ids.add(user.getId());
        }
        return ids;
    }

    /** Opens the screen from the profile's Add User or Remove User, as the user does. */
    private static AddUserActivity submit(String email, boolean remove) {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(remove ? R.id.remove_user : R.id.add_user).performClick();
        Intent opened = shadowOf(profile).getNextStartedActivity();
        AddUserActivity activity = Robolectric.buildActivity(AddUserActivity.class, opened).setup().get();
        if (remove) {
            activity.findViewById(R.id.delete_user).performClick();
        }
        ((EditText) activity.findViewById(R.id.add_email)).setText(email);
        activity.findViewById(R.id.btn_add_user).performClick();
        return activity;
    }

    @Test
    public void addThenRemoveAUser() {
        AddUserActivity add = submit(friend, false);
        TestSupport.idleUntil(add::isFinishing);
        assertEquals("User added successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(friend), cloudUsers(token));

        AddUserActivity remove = submit(friend, true);
        TestSupport.idleUntil(remove::isFinishing);
        assertEquals("User removed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), cloudUsers(token));
    }

    @Test
    public void badOrUnknownAddressShowsItsMessageAndStays() {
        // The address check runs within the click: the toast is there at once, without idling the
        // looper.
        AddUserActivity activity = submit("fay@example", false);
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());

        activity = submit("nobody" + id + "@example.com", false);
        TestSupport.idleUntil(() -> "User is not registered".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        // Removing Fay, who is not in Eve's list in this test, gives the error toast, keeps the
        // screen open and leaves the list empty.
        activity = submit(friend, true);
        TestSupport.idleUntil(() -> "Error removing user".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertTrue(cloudUsers(token).isEmpty());
    }
}
