package com.lorvivio.droidgeyser.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Runs whenever the instance ID token changes. The new token is only logged here and is not
     * passed to sendRegistrationToServer.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
    }

    /**
     * Hook for sending the token to the app server; currently does nothing.
     *
     * @param refreshedToken The new token.
     */
    private void sendRegistrationToServer(String refreshedToken) {
    }
}
