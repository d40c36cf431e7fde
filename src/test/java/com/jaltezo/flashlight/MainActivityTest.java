/*
 * Exercises MainActivity on a device whose package manager reports a camera flash, reading the
 * torch through the flashMode helper from AppTestCase. setUp launches the activity and idles 600
 * ms so that start-up work runs. Tests then click buttons or dialog entries, or send a broadcast,
 * and check flash mode, click-sound playbacks, started activities and finishing. The SOS test
 * samples flash mode every 100 ms through changes() to get the time of each switch. The
 * camera-error test installs a shadow whose Camera.open throws.
 */
package com.jaltezo.flashlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.fortysix.sos.flashlight.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestCase {
    /**
     * Initialised when the test instance is built, before setUp; Robolectric gives each test a
     * fresh application and main looper.
     */
    private Application app = RuntimeEnvironment.getApplication();
    private ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private MainActivity main;
    private View onOff;

    @Before
    public void setUp() {
        // Must come before the activity is built so its flash-feature check sees a camera flash.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        main = Robolectric.setupActivity(MainActivity.class);
        onOff = main.findViewById(R.id.on_off);
        // 600 ms of looper time lets start-up tasks run, so tests begin with the torch lit as the
        // first assertion below expects.
        looper.idleFor(Duration.ofMillis(600));
    }

    @Test
    public void onOffButtonSwitchesTorch() throws Exception {
        // Each click toggles the torch: torch, then off, then torch again.
        assertEquals("torch", flashMode(main));
        onOff.performClick();
        assertEquals("off", flashMode(main));
        onOff.performClick();
        assertEquals("torch", flashMode(main));
    }

    @Test
    public void soundButtonSwitchesClickSound() {
        // The pool is taken from the private soundPool field; its shadow records each playback by
        // resource id.
        ShadowSoundPool pool = shadowOf(ReflectionHelpers.<android.media.SoundPool>getField(main, "soundPool"));
        View sound = main.findViewById(R.id.sound);
        // sound starts on with one click; button clicks play only while it is on
        onOff.performClick();
        sound.performClick();
        // The first on/off click plays once and the sound click brings the count to 2 while
        // switching sound off, so this second on/off click is silent.
        onOff.performClick();
        assertEquals(2, pool.getResourcePlaybacks(R.raw.btnclick).size());
        sound.performClick();
        // Switching sound back on plays the click once more, giving 3.
        assertEquals(3, pool.getResourcePlaybacks(R.raw.btnclick).size());
    }

    @Test
    public void otherDialogSwitchesLightOffAndOpensEachScreen() throws Exception {
        // Parallel arrays: the entry ids[i] in the "other" dialog must open screens[i]; the first
        // two both open AlarmActivity and differ only in the style extra.
        int[] ids = {R.id.alarm, R.id.aid, R.id.help, R.id.ballroom, R.id.love};
        Class[] screens = {AlarmActivity.class, AlarmActivity.class, HelpActivity.class, BallroomActivity.class, LoveActivity.class};
        for (int i = 0; i < ids.length; i++) {
            // The previous pass's choice turned the torch off, so it is switched back on to check
            // that each choice turns it off.
            if (!onOff.isSelected()) onOff.performClick();
            assertEquals("torch", flashMode(main));
            main.findViewById(R.id.other).performClick();
            ShadowDialog.getLatestDialog().findViewById(ids[i]).performClick();
            assertEquals("off", flashMode(main));
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Only the two alarm entries carry a style, 1 and 2; 0 is the fallback when the extra
            // is absent, which fails the check.
            if (i < 2) assertEquals(i + 1, intent.getIntExtra("style", 0));
        }
    }

    @Test
    public void closeBroadcastFinishes() {
        // The action must match the one MainActivity's receiver listens for; idling delivers the
        // broadcast before the check.
        app.sendBroadcast(new Intent("com.fortysix.sos.flashlight.ACTION_CLOSE_MAIN"));
        looper.idle();
        assertTrue(main.isFinishing());
    }

    /**
     * Samples flash mode every 100 ms of looper time up to ms and returns the times at which it
     * differs from the previous sample. A switch is therefore reported at the first 100 ms step at
     * or after it; changes(2000) takes 20 samples.
     */
    private List<Integer> changes(int ms) throws Exception {
        List<Integer> changes = new ArrayList<Integer>();
        String last = flashMode(main);
        for (int t = 100; t <= ms; t += 100) {
            looper.idleFor(Duration.ofMillis(100));
            if (!flashMode(main).equals(last)) {
                changes.add(t);
                last = flashMode(main);
            }
        }
        return changes;
    }

    @Test
    public void sosFollowsSosModelAndButtonRestartsIt() throws Exception {
        // Level 0 is the setting this test expects to follow sosModel; the listed times are
        // measured from this call.
        main.setSosLevel(0);
        // lit until 1000, then steps of 500 x5, 1000 x6, 500 x6 and sosModel[0] again
        assertEquals(Arrays.asList(1000, 1500, 2000, 2500, 3000, 3500, 4500, 5500, 6500, 7500, 8500,
                9500, 10000, 10500, 11000, 11500, 12000, 12500, 13000), changes(13000));
        // 4000 ms more moves into the middle of the pattern; the two clicks (off, then on) are
        // expected to restart it, so the first switches reappear at 1000, 1500 and 2000.
        looper.idleFor(Duration.ofMillis(4000));
        onOff.performClick();
        onOff.performClick();
        assertEquals(Arrays.asList(1000, 1500, 2000), changes(2000));
    }

    @Implements(Camera.class)
    public static class CameraInUse {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("in use");
        }
    }

    @Test
    @Config(shadows = CameraInUse.class)
    public void cameraErrorShowsOnceAndScreenLights() {
        // With the camera failing, the screen_flash view is expected to be shown as the light
        // instead.
        View screen = main.findViewById(R.id.screen_flash);
        assertEquals(View.VISIBLE, screen.getVisibility());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.camera_useing), shadowOf(error).getMessage().toString());
        // The dialog is dismissed through its negative button, and idling lets that dismissal run
        // before the toggles.
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        looper.idle();
        onOff.performClick();
        assertEquals(View.GONE, screen.getVisibility());
        onOff.performClick();
        assertEquals(View.VISIBLE, screen.getVisibility());
        // One dialog in total shows that toggling the light off and on did not bring the camera
        // error back.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
