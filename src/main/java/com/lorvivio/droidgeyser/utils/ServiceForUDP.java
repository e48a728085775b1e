package com.lorvivio.droidgeyser.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class ServiceForUDP extends Service {
    private String TAG = "MyService";
    public static Handler h;
    private int delay;
    private int minute = 60 * 1000;
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceForUDP.h = handler = new Handler();
        // 60 * 1000 ms times 4 gives 240000 ms, so the task runs four minutes after the service is
        // created.
        this.delay = minute * 4;
        // Posted once and never reposted, so registration happens at most once per service
        // creation, and not at all once the service is destroyed.
        h.postDelayed(new Runnable() {
            public void run() {
                UDPHome udpcallhome = new UDPHome(getApplicationContext());
                if (h != null) {
                    // Only "Cloud" mode, matched ignoring case, triggers the background
                    // registration.
                    if (ConstantUtils.MODEFORSERVICE.equalsIgnoreCase("Cloud")) {
                        try {
                            udpcallhome.registerBackground(ConstantUtils.MACIDFORSERVICE, "service_cloud", 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, this.delay);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // home clears h before stopping the service, so the task is dropped through this
        // service's own handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
