/*
 * Tests the static helpers of LightDetectService.NotificationToolbarManager against a created
 * LightDetectService, with the assistive_touch preference deciding whether the static floatView is
 * shown. Each helper call is followed by idling the main looper so the service's reaction runs
 * before assertions. The screen-on test seeds an ad configuration and initialises AdHelper. It
 * then follows ACTION_SCREEN_ON broadcasts through interactive and non-interactive states,
 * checking floatView, started activities and the unlock flag, and finally that a destroyed service
 * no longer reacts.
 */
package com.jaltezo.flashlight;

import static com.jaltezo.flashlight.LightDetectService.NotificationToolbarManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;

import com.fortysix.sos.flashlight.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ToolbarManagerTest extends AppTestCase {
    private Application app = RuntimeEnvironment.getApplication();

    private ServiceController<LightDetectService> service;

    @Before
    public void setUp() {
        // Only onCreate runs; no start command is delivered.
        service = Robolectric.buildService(LightDetectService.class).create();
    }

    private void assistiveTouch(boolean on) {
        // commit() writes synchronously, so the value is stored before the next helper call.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("assistive_touch", on).commit();
    }

    /**
     * Sends an open or close request and returns floatView's visibility once the looper has run
     * it.
     */
    private int open(boolean open) {
        sendAssistiveTouchToggle(app, open);
        shadowOf(Looper.getMainLooper()).idle();
        return LightDetectService.floatView.getVisibility();
    }

    @Test
    public void assistiveTouchChangeFollowsPreference() {
        // false first, so the hidden case is checked before true shows the button again.
        for (boolean on : new boolean[]{false, true}) {
            assistiveTouch(on);
            sendAssistiveTouchChange(app);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(on ? View.VISIBLE : View.GONE, LightDetectService.floatView.getVisibility());
        }
    }

    @Test
    public void closeHidesButtonAndOpenShowsItIfPreferenceAllows() {
        // With no stored assistive_touch value, open shows the button; once the preference is
        // false, open leaves it GONE.
        assertEquals(View.GONE, open(false));
        assertEquals(View.VISIBLE, open(true));
        open(false);
        assistiveTouch(false);
        assertEquals(View.GONE, open(true));
    }

    private void screenOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void systemScreenOnAfterPanelLockShowsButtonAndStartsLockAdOnlyIfAllowed() {
        // Stored before AdHelper.init, so the helper starts with this configuration, including
        // lock_enabled true and lock_count 1.
        app.getSharedPreferences("ourdefault_game_config", 0).edit().putString("native_config", "{admob:'',fb:'',weight:0,"
                + "home_enabled:false,lock_enabled:true,home_interval:0,home_count:0,lock_interval:0,lock_count:1}").commit();
        AdHelper ads = AdHelper.getInstance(app);
        ads.init();
        screenOn();
        // Before any lock from the panel, a screen-on broadcast starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, AdminReceiver.class));
        // With the admin active, the panel's lock button locks; 300 ms lets the floating button be
        // hidden.
        ReflectionHelpers.<View>getField(service.get(), "toolbarView").findViewById(R.id.lockscreen).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, LightDetectService.floatView.getVisibility());
        // A screen-on while the device is not interactive shows the button again and only sets the
        // unlock flag.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        screenOn();
        assertEquals(View.VISIBLE, LightDetectService.floatView.getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(ads.getUnlockShowFlag());
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(true);
        screenOn();
        // Once interactive, the next screen-on starts EmptyActivity and clears the flag.
        Intent ad = shadowOf(app).getNextStartedActivity();
        assertEquals(EmptyActivity.class.getName(), ad.getComponent().getClassName());
        assertFalse(ads.getUnlockShowFlag());
        // Setting the flag by hand, without a new panel lock, is expected to start nothing.
        ads.setUnlockShowFlag(true);
        screenOn();
        assertNull(shadowOf(app).getNextStartedActivity());
        // a destroyed service no longer reacts
        service.destroy();
        // Hidden by hand, so a VISIBLE result would show that the destroyed service still received
        // the broadcast.
        LightDetectService.floatView.setVisibility(View.GONE);
        screenOn();
        assertEquals(View.GONE, LightDetectService.floatView.getVisibility());
    }
}
