package com.lorvivio.droidgeyser;

import android.app.Application;
import android.content.Context;

/**
 * The Application. Keeps itself so code without a Context (DBHelper's no-argument constructor) can
 * reach the application context.
 */
public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }
}
