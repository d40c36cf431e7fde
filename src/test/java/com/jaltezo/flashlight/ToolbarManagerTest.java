package com.jaltezo.flashlight;

import static com.jaltezo.flashlight.LightDetectService.NotificationToolbarManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolbarManagerTest extends AppTestCase {
    private Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Robolectric.buildService(LightDetectService.class).create();
    }

    private void assistiveTouch(boolean on) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("assistive_touch", on).commit();
    }

    private int open(boolean open) {
        sendAssistiveTouchToggle(app, open);
        shadowOf(Looper.getMainLooper()).idle();
        return LightDetectService.floatView.getVisibility();
    }

    @Test
    public void assistiveTouchChangeFollowsPreference() {
        for (boolean on : new boolean[]{false, true}) {
            assistiveTouch(on);
            sendAssistiveTouchChange(app);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(on ? View.VISIBLE : View.GONE, LightDetectService.floatView.getVisibility());
        }
    }

    @Test
    public void closeHidesButtonAndOpenShowsItIfPreferenceAllows() {
        assertEquals(View.GONE, open(false));
        assertEquals(View.VISIBLE, open(true));
        open(false);
        assistiveTouch(false);
        assertEquals(View.GONE, open(true));
    }

    @Test
    public void openStartsLockAdOnlyIfAllowedScreenOnAndFlagSetThenClearsFlag() {
        app.getSharedPreferences("ourdefault_game_config", 0).edit().putString("native_config", "{admob:'',fb:'',weight:0,"
                + "home_enabled:false,lock_enabled:true,home_interval:0,home_count:0,lock_interval:0,lock_count:1}").commit();
        AdHelper ads = AdHelper.getInstance(app);
        ads.init();
        open(true);
        assertNull(shadowOf(app).getNextStartedActivity());
        ads.setUnlockShowFlag(true);
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        open(true);
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(true);
        open(true);
        Intent ad = shadowOf(app).getNextStartedActivity();
        assertEquals(EmptyActivity.class.getName(), ad.getComponent().getClassName());
        assertFalse(ads.getUnlockShowFlag());
        ads.setUnlockShowFlag(true);
        open(true);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
