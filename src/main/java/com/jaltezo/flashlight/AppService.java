package com.jaltezo.flashlight;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the widgets' click PendingIntent. Sends the "Action" extra as a broadcast within this
 * app, where the widget provider that matches it runs its animation, then stops itself.
 */
public class AppService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent broadcast = new Intent(intent.getStringExtra("Action"));
        broadcast.setPackage(getPackageName());
        sendBroadcast(broadcast);
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
