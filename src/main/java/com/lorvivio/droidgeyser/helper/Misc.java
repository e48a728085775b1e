/*
 * Logs out by clearing the stored user preferences, opening LoginActivity and finishing the
 * calling activity.
 */
package com.lorvivio.droidgeyser.helper;

import android.app.Activity;
import android.content.Intent;

import com.lorvivio.droidgeyser.activities.LoginActivity;
import com.lorvivio.droidgeyser.shared_preferences.User_SharedPreference;

public class Misc {
    public static void logout(Activity activity) {
        new User_SharedPreference().removeAll(activity);
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.finish();
    }
}
