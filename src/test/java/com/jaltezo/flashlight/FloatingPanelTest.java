/*
 * Builds LightDetectService and checks its floating button and panel: a drag is clamped to the
 * screen, snaps to the nearest edge on release and saves its spot under initX and initY in the
 * default prefs; a tap opens the panel and hides the button; the volume buttons step the ring
 * volume; the flashlight and home buttons start the expected activities. setUp sets the volume to
 * 19 of 20 and takes the panel by reflection and the button from the static field.
 */
package com.jaltezo.flashlight;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.fortysix.sos.flashlight.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import ads.core.AssistiveTouchBoard;
import ads.core.AssistiveTouchView;

@RunWith(RobolectricTestRunner.class)
public class FloatingPanelTest extends AppTestCase {
    private Application app = RuntimeEnvironment.getApplication();
    private AudioManager audio = app.getSystemService(AudioManager.class);
    private AssistiveTouchView button;
    private AssistiveTouchBoard board;

    @Before
    public void setUp() {
        shadowOf(audio).setStreamMaxVolume(20);
        shadowOf(audio).setStreamVolume(19);
        board = ReflectionHelpers.getField(Robolectric.buildService(LightDetectService.class).create().get(), "toolbarView");
        button = LightDetectService.floatView;
    }

    private WindowManager.LayoutParams at() {
        return (WindowManager.LayoutParams) button.getLayoutParams();
    }

    private void touch(int action, int x, int y) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void assertAt(int x, int y) {
        assertEquals(x, at().x);
        assertEquals(y, at().y);
    }

    private void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void dragIsClampedSnapsToNearestEdgeAndIsRestored() {
        // s is the button's 48 dp side in pixels, so mx and my are the largest window positions
        // that keep it fully on screen.
        int s = (int) (48 * app.getResources().getDisplayMetrics().density);
        Display d = app.getSystemService(WindowManager.class).getDefaultDisplay();
        int mx = d.getWidth() - s, my = d.getHeight() - s;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Each row is a release point and the position expected after snapping: a point 3 px from
        // one edge snaps to that edge and keeps the other coordinate, so {100, 3} ends at {100,
        // 0}.
        int[][] drops = {{100, 3, 100, 0}, {100, my - 3, 100, my}, {mx - 3, 200, mx, 200}, {3, 200, 0, 200}};
        for (int[] c : drops) {
            // Each round starts the drag at the button's current window position.
            touch(ACTION_DOWN, at().x, at().y);
            // Moving past the bottom-left and then the top-right corner clamps the button to (0,
            // my) and then (mx, 0).
            touch(ACTION_MOVE, -99, my + 99);
            assertAt(0, my);
            touch(ACTION_MOVE, mx + 99, -99);
            assertAt(mx, 0);
            touch(ACTION_MOVE, c[0], c[1]);
            touch(ACTION_UP, c[0], c[1]);
            // One second lets the snap finish before its position and saved values are checked.
            idle(1000);
            assertAt(c[2], c[3]);
            assertEquals(c[2], prefs.getInt("initX", -1));
            assertEquals(c[3], prefs.getInt("initY", -1));
        }
        // Hiding and showing again restores the last saved spot, (0, 200) from the final drop.
        button.hide();
        button.show();
        assertAt(0, 200);
    }

    @Test
    public void tapRunsCallbackThatOpensPanel() {
        touch(ACTION_DOWN, 9, 9);
        touch(ACTION_UP, 9, 9);
        // 300 ms lets the tap callback run before the panel is checked.
        idle(300);
        assertEquals(View.VISIBLE, board.getVisibility());
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void volumeButtonsStepTenthOfRangeWithinZeroAndMax() {
        // From 19 of 20, up stops at the maximum of 20; each down then takes 2, a tenth of 20, so
        // the loop expects 16, 14, and so on to 0, and stays at 0 once there.
        click(R.id.voiceUp, 20);
        click(R.id.voiceDown, 18);
        for (int i = 0; i < 10; i++) {
            click(R.id.voiceDown, Math.max(0, 16 - 2 * i));
        }
        click(R.id.voiceUp, 2);
        // The volume is changed to 5 outside the panel, and up gives 7, so each step starts from
        // the current volume.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0); // changed by the hardware keys
        click(R.id.voiceUp, 7);
    }

    private void click(int id, int volume) {
        board.findViewById(id).performClick();
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void flashlightButtonOpensMainScreen() {
        board.findViewById(R.id.flashlight).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeButtonClosesMainAndStartsHomeScreen() {
        board.findViewById(R.id.home).performClick();
        // The close-main broadcast goes out before the HOME intent is started.
        assertEquals("com.fortysix.sos.flashlight.ACTION_CLOSE_MAIN", shadowOf(app).getBroadcastIntents().get(0).getAction());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
