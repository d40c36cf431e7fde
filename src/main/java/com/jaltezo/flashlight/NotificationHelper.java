/*
 * Keeps one ongoing notification under a fixed id, so show and hide act on the same entry; tapping
 * it starts MainActivity through a PendingIntent built on each show.
 */
package com.jaltezo.flashlight;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fortysix.sos.flashlight.R;

/**
 * Posts and removes the app's ongoing notification toolbar, which opens the flashlight when tapped.
 */
public class NotificationHelper {
    private static final int NOTIFICATION_ID = 1;
    private Context context;
    private NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void show() {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed because the helper may hold a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With request code 0 and FLAG_UPDATE_CURRENT, each show reuses the same PendingIntent and
        // updates it in place.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.assistivetouch)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
        // Reusing id 1 makes a second show replace the posted notification instead of adding
        // another.
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    public void hide() {
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
