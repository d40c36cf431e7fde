/*
 * Checks that the LED screen, opened from the main screen's other dialog, fills the window and
 * finishes when tapped, and that the button of either widget starts AppService, which then opens
 * the main screen and stops itself.
 */
package com.jaltezo.flashlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.fortysix.sos.flashlight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LedWidgetTest extends AppTestCase {

    @Test
    public void ledOpensFromOtherDialogAndBackCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.other).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.led2).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LedActivity.class.getName(), intent.getComponent().getClassName());

        LedActivity led = Robolectric.buildActivity(LedActivity.class, intent).setup().get();
        // root is the first view inside the content frame; matching the decor view's height shows
        // the layout fills the whole window.
        ViewGroup root = (ViewGroup) ((ViewGroup) led.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(led.getWindow().getDecorView().getHeight(), root.getHeight());
        // Tapping the first child of root finishes the LED screen.
        root.getChildAt(0).performClick();
        assertTrue(led.isFinishing());
    }

    @Test
    public void widgetTapOpensMainThroughAppService() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Both providers are checked against the same button id, each with its own layout.
        Class[] providers = {FlashLightAppWidget1.class, FlashLightAppWidget2.class};
        int[] layouts = {R.layout.appwidget_layout_1, R.layout.appwidget_layout_2};
        for (int i = 0; i < 2; i++) {
            // Clearing started services makes the next started service this widget's intent.
            shadowOf(app).clearStartedServices();
            int id = widgets.createWidget(providers[i], layouts[i]);
            widgets.getViewFor(id).findViewById(R.id.button).performClick();
            Intent click = shadowOf(app).getNextStartedService();
            assertEquals(AppService.class.getName(), click.getComponent().getClassName());

            // Start id 1 is passed with flags 0, as for a first start.
            AppService service = Robolectric.buildService(AppService.class, click).create().startCommand(0, 1).get();
            // 200 ms of looper time lets the service open the main screen and stop itself.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertTrue(shadowOf(service).isStoppedBySelf());
            assertEquals(MainActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
