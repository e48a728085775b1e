/*
 * Persists the user's login flag, and optionally name, email and token, in one private
 * SharedPreferences file, and mirrors a committed login or any logout into the static
 * ConstantUtils.isLoggedIn flag. Each method opens the same file by name, so an instance holds no
 * state of its own. Values written by setLogin are what isLoggedIn and getToken read back, and
 * removeAll wipes the whole file so those readers fall back to their defaults.
 */
package com.lorvivio.droidgeyser.shared_preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvivio.droidgeyser.utils.ConstantUtils;

public class User_SharedPreference {


    /**
     * Name of the preferences file that every method opens; changing it leaves data stored under
     * the old name unread.
     */
    private static final String USER_PREFERENCES = "USER_PREFERENCES";

    public boolean setLogin(Context context, boolean loginValue)
    {
        boolean isSet=false;

        SharedPreferences sharedPreferences=context.getSharedPreferences(USER_PREFERENCES,Context.MODE_PRIVATE);

        //editor
        SharedPreferences.Editor editor= sharedPreferences.edit();
        editor.putBoolean("isloggedin",loginValue);

        //Check values are commit or not

        if (editor.commit())
        {
            isSet=true;
            ConstantUtils.isLoggedIn = true;
        }
        return isSet;
    }

    public boolean setLogin(Context context, boolean loginValue, String username, String email, String token)
    {
        boolean isSet=false;

        SharedPreferences sharedPreferences=context.getSharedPreferences(USER_PREFERENCES,Context.MODE_PRIVATE);

        //editor
        SharedPreferences.Editor editor= sharedPreferences.edit();
        // All four values go through one editor, so the single commit below either stores them
        // together or reports failure for the whole batch.
        editor.putBoolean("isloggedin",loginValue);
        editor.putString("name", username);
        editor.putString("email", email);
        editor.putString("token", token);

        //Check values are commit or not

        if (editor.commit())
        {
            isSet=true;
            ConstantUtils.isLoggedIn = true;
        }
        return isSet;
    }

    public void setLogout(Context context)
    {
        SharedPreferences sharedPreferences=context.getSharedPreferences(USER_PREFERENCES,Context.MODE_PRIVATE);

        //editor
        SharedPreferences.Editor editor= sharedPreferences.edit();
        // Only the flag is reset here; name, email and token stay stored, so getToken still
        // returns the earlier token after logout.
        editor.putBoolean("isloggedin",false);
        editor.commit();
        ConstantUtils.isLoggedIn = false;

    }

    public void removeAll(Context context)
    {
        SharedPreferences sharedPreferences=context.getSharedPreferences(USER_PREFERENCES,Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().commit();
    }

    public boolean isLoggedIn(Context context)
    {
        SharedPreferences sharedPreferences=context.getSharedPreferences(USER_PREFERENCES,Context.MODE_PRIVATE);
        // Returns false when the key was never written or the file was wiped by removeAll.
        return sharedPreferences.getBoolean("isloggedin",false);
    }

    public String getToken(Context context)
    {
        SharedPreferences sharedPreferences=context.getSharedPreferences(USER_PREFERENCES,Context.MODE_PRIVATE);
        // Returns null when no token was saved, for example after only the one-argument setLogin
        // or after removeAll.
        return sharedPreferences.getString("token",null);
    }



}
