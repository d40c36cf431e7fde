/*
 * Drives the second home-screen widget variant: its button plays a six-frame picture animation,
 * opens MainActivity and then returns to the first frame. onUpdate installs layout 2 for every
 * widget id, with a click PendingIntent to AppService carrying this provider's own action string
 * in the "Action" extra. When that action returns as a broadcast, onReceive animates through
 * updateImage and does the launch and the delayed reset. Frame and reset updates reach all
 * instances of this provider at once via its ComponentName.
 */
package com.jaltezo.flashlight;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.widget.RemoteViews;

import com.fortysix.sos.flashlight.R;

public class FlashLightAppWidget2 extends AppWidgetProvider {

    /**
     * The click action: updateWidget puts it in the click intent's "Action" extra, and AppService
     * broadcasts it back here.
     */
    private final String buttonAction = "appwidget.button.click2";
    private AppWidgetManager appWidgetManager = null;
    private ValueAnimator animator = null;
    private boolean animating = false;
    private RemoteViews remoteViews = null;
    private int widgetId = 0;

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        Log.e("action:", action);
        if (action.equals(buttonAction)) {
            // Produces indices 1 to 6 over 100 ms. Because of the accelerating curve, the first
            // index is held longest and the last ones fly by. Updates come per display frame, so a
            // value can be missed, going from 4 to 6 with no 5.
            animator = ValueAnimator.ofInt(1, 6);
            animator.setDuration(100);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int imageIndex = (Integer) animation.getAnimatedValue();
                    updateImage(context, imageIndex);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is
                    // needed for startActivity.
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                    // 延迟后恢复为第一帧图片
                    new Handler().postDelayed(new Runnable() {
                        // Runs on the thread of the animator callbacks, 500 ms after the end. It
                        // pushes a fresh layout-2 RemoteViews showing only the first frame to
                        // every instance.
                        public void run() {
                            remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout_2);
                            appWidgetManager = AppWidgetManager.getInstance(context);
                            remoteViews.setImageViewResource(R.id.app_widget_img, R.drawable.smallwidget_bg1);

                            ComponentName componentName = new ComponentName(context, FlashLightAppWidget2.class);
                            appWidgetManager.updateAppWidget(componentName, remoteViews);

                        }
                    }, 500);

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            animator.start();
        } else {
            // Standard widget broadcasts and any other action reach the base class, which routes
            // them to onUpdate and onEnabled.
            super.onReceive(context, intent);
        }


    }

    /**
     * Creates a fresh RemoteViews of layout 2, sets the picture for index 1 to 6 and sends it to
     * all instances of this provider. For any other index no picture is set, and the layout's
     * default image goes out.
     */
    private void updateImage(Context context, int index) {
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout_2);
        appWidgetManager = AppWidgetManager.getInstance(context);
        if (appWidgetManager != null && remoteViews != null) {
            switch (index) {
                case 1:
                    remoteViews.setImageViewResource(R.id.app_widget_img, R.drawable.smallwidget_bg1);
                    break;
                case 2:
                    remoteViews.setImageViewResource(R.id.app_widget_img, R.drawable.smallwidget_bg2);
                    break;
                case 3:
                    remoteViews.setImageViewResource(R.id.app_widget_img, R.drawable.smallwidget_bg3);
                    break;
                case 4:
                    remoteViews.setImageViewResource(R.id.app_widget_img, R.drawable.smallwidget_bg4);
                    break;
                case 5:
                    remoteViews.setImageViewResource(R.id.app_widget_img, R.drawable.smallwidget_bg5);
                    break;
                case 6:
                    remoteViews.setImageViewResource(R.id.app_widget_img, R.drawable.smallwidget_bg6);
                    break;
            }

            ComponentName componentName = new ComponentName(context, FlashLightAppWidget2.class);
            appWidgetManager.updateAppWidget(componentName, remoteViews);

        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The field must hold the manager before the loop, since updateWidget uses it directly.
        this.appWidgetManager = appWidgetManager;
        animating = false;
        // Every id receives its own layout and click intent; widgetId keeps the last id handled.
        for (int i = 0; i < appWidgetIds.length; i++) {
            widgetId = appWidgetIds[i];
            updateWidget(context, widgetId);

        }

    }

    void updateWidget(Context context, int appWidgetId) {
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout_2);
        Intent intent = new Intent(context, AppService.class);
        intent.putExtra("Action", buttonAction);
        // The current time, truncated to an int, serves as the request code, so each call normally
        // yields a separate PendingIntent. A repeated code would instead have its extras replaced
        // because of FLAG_UPDATE_CURRENT.
        PendingIntent pendingIntent = PendingIntent.getService(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.button, pendingIntent);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }
}
