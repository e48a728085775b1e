/*
 * Checks that My Network lists the users added to an account and can delete one, on both the
 * screen and the cloud. The test signs in one account, creates two more and adds both to the first
 * account's network as admins. It then opens My Network from the profile screen, waits for both
 * rows to load, deletes the first one through its confirmation dialog, and compares what is left
 * against the cloud's list.
 */
package com.lorvivio.droidgeyser.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.TestSupport;
import com.lorvivio.droidgeyser.rest.AddUserRequest;
import com.lorvivio.droidgeyser.rest.ApiServices;
import com.lorvivio.droidgeyser.rest.CreateAccountRequest;
import com.lorvivio.droidgeyser.rest.RestClient;

import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MyUsersActivityTest {

    /**
     * The random suffix gives every run its own three addresses.
     */
    private final String id = UUID.randomUUID().toString().substring(0, 8);

    @Before
    public void setUp() {
        TestSupport.startStandIns();
    }

    @Test
    public void listsTheAccountsUsersAndDeletesOne() {
        String gus = "gus" + id + "@example.com", hal = "hal" + id + "@example.com";
        ApiServices api = new RestClient().getApiService();
        String token = TestSupport.signIn("Ida", "ida" + id + "@example.com", "secret123");
        for (String email : new String[]{gus, hal}) {
            // Each user needs an account of its own before it can be added to the network.
            api.onCreateAccount(new CreateAccountRequest("User", email, "secret123", "5550100100")).toBlocking().first();
            AddUserRequest request = new AddUserRequest();
            request.setToken(token);
            request.setClientEmailId(email);
            // Both users are added with the admin flag set to "1".
            request.setIsAdmin("1");
            api.addUserToNetwork(request).toBlocking().first();
        }

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.my_network).performClick();
        // Uses the intent the profile's click started, so the screen is reached the way a user
        // reaches it.
        MyUsersActivity activity = Robolectric.buildActivity(MyUsersActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.userList);
        // The list loads asynchronously, so the main looper is idled until both rows exist.
        TestSupport.idleUntil(() -> list.getChildCount() == 2);
        // Rows appear in the order the users were added, and each row shows only the email
        // address.
        assertEquals(List.of(gus, hal), TestSupport.visibleTexts(list));
        assertEquals(View.GONE, activity.findViewById(R.id.no_user).getVisibility());

        list.getChildAt(0).findViewById(R.id.delete_img).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the address about to be removed.
        assertEquals("Are you sure you want to delete " + gus + "?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> list.getChildCount() == 1);
        assertEquals(List.of(hal), TestSupport.visibleTexts(list));
        // After the delete, the cloud's list must match the screen.
        assertEquals(List.of(hal), AddUserActivityTest.cloudUsers(token));
    }
}
