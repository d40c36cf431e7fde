/*
 * Drives LightDetectService under Robolectric, with shadow proximity and light sensors in place
 * before the service is created. Tests reach the service's toolbar board by reflection, or go
 * through shared preferences and the static helpers of NotificationToolbarManager. They then check
 * notifications, started activities, view visibility, sensor listener registration and the
 * service's log. Each trigger (a preference change, a click, a sensor event) is followed by idling
 * the main looper when the reaction is expected to run as queued main-thread work.
 */
package com.jaltezo.flashlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.fortysix.sos.flashlight.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import ads.core.AssistiveTouchBoard;

@RunWith(RobolectricTestRunner.class)
public class LightDetectServiceTest extends AppTestCase {
    private Application app;
    private ShadowSensorManager sensors;
    /**
     * Both sensors are added to the SensorManager shadow in setUp before the service is built; the
     * listener assertions in nearThenBrightReadingRunsThroughHandler depend on that order.
     */
    private Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
    private Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
    private LightDetectService service;
    private AssistiveTouchBoard board;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sensors = shadowOf(app.getSystemService(SensorManager.class));
        sensors.addSensor(proximity);
        sensors.addSensor(light);
        // Only create() is run, so every test sees the state built in onCreate, without any start
        // command.
        service = Robolectric.buildService(LightDetectService.class).create().get();
        // Read through reflection, so renaming the private toolbarView field breaks every test
        // that uses board.
        board = ReflectionHelpers.getField(service, "toolbarView");
    }

    @Test
    public void notificationToolbarFollowsPreference() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Both values are checked in turn, so the second pass also shows the notification being
        // removed: count 1 for true, then 0 for false.
        for (boolean on : new boolean[]{true, false}) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notification_toolbar", on).commit();
            LightDetectService.NotificationToolbarManager.sendNotificationToolbarChange(app);
            // Idling runs whatever the change request queued on the main thread before the
            // notifications are counted.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(on ? 1 : 0, shadowOf(nm).getAllNotifications().size());
        }
    }

    @Test
    public void lockButtonLocksAsAdminElseOpensEnableAdmin() {
        // No device admin is active yet, so the lock button is expected to open EnableAdmin
        // instead of locking.
        board.findViewById(R.id.lockscreen).performClick();
        assertEquals(EnableAdmin.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With AdminReceiver registered as an active admin in the DevicePolicyManager shadow, the
        // same button is expected to lock the keyguard.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, AdminReceiver.class));
        board.findViewById(R.id.lockscreen).performClick();
        assertTrue(app.getSystemService(KeyguardManager.class).isKeyguardLocked());
    }

    @Test
    public void tapOutsidePanelHidesPanelAndFloatingButton() {
        board.showWithAnimation();
        // 300 ms lets the show animation finish before the tap; the second 300 ms idle lets the
        // hide take effect before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        board.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, board.getVisibility());
        // floatView is a static field of LightDetectService, read directly rather than through the
        // board.
        assertEquals(View.GONE, LightDetectService.floatView.getVisibility());
    }

    @Test
    public void nearThenBrightReadingRunsThroughHandler() {
        // Path checked: proximity is listened to from creation; a 0 (near) reading swaps that
        // listener for a light one; a bright reading of 50 removes the light listener too.
        assertTrue(sensors.hasListener(service, proximity));
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{0}).build());
        assertFalse(sensors.hasListener(service, proximity));
        assertTrue(sensors.hasListener(service, light));
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[]{50}).build());
        assertFalse(sensors.hasListener(service, light));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LightDetectService");
        // Only the last entry under the service's tag is compared, and with an exact message, so a
        // reworded log line fails this test.
        assertEquals("弹出对话框", logs.get(logs.size() - 1).msg);
    }
}
