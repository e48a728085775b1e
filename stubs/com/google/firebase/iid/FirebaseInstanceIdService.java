// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (written for this project, not the library).
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service told when the instance id changes. Nothing here calls onTokenRefresh by itself.
 */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
