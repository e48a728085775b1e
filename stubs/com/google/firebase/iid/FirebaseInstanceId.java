// Stand-in for com.google.firebase.iid.FirebaseInstanceId (written for this project, not the library).
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvivio.droidgeyser.App;

import java.util.UUID;

/**
 * Gives this install's id: made from a UUID on first use and kept in the SharedPreferences file
 * "firebase_iid" under "token".
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        SharedPreferences prefs = App.getContext().getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }
}
