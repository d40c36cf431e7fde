/*
 * Drives GearView with synthetic touches 60 px from its centre, at an angle measured clockwise
 * from the top, across eleven positions of 360/11 degrees. The first test uses the gear inside
 * MainActivity and reads the level text and the light view's visibility as the looper advances.
 * The second lays out a bare 300 by 300 GearView and records the levels passed to its listener.
 */
package com.jaltezo.flashlight.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fortysix.sos.flashlight.R;
import com.jaltezo.flashlight.AppTestCase;
import com.jaltezo.flashlight.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GearViewTest extends AppTestCase {

    /** Drags the dial to an angle clockwise from the top. */
    static void turn(View gear, double deg) {
        // Screen y grows downwards, so the cosine is subtracted: 0 degrees lands straight above
        // the centre and 90 degrees to its right.
        float x = gear.getWidth() / 2f + 60 * (float) Math.sin(Math.toRadians(deg));
        float y = gear.getHeight() / 2f - 60 * (float) Math.cos(Math.toRadians(deg));
        // The raw codes are MotionEvent.ACTION_DOWN (0), ACTION_MOVE (2) and ACTION_UP (1).
        for (int action : new int[] {0, 2, 1}) { // down, move, up
            gear.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    @Test
    public void dialSwitchesSteadyBlinkingAndSos() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View gear = activity.findViewById(R.id.topGear);
        View light = activity.findViewById(R.id.light1);
        TextView text = activity.findViewById(R.id.sos_level);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, light.getVisibility());

        // 5 × 360 / 11 ≈ 163.6 degrees, the fifth position.
        turn(gear, 5 * 360 / 11.0);
        assertEquals("5", text.getText().toString());
        // Level 5 steps every 700 ms: the first keeps the light on, the next turns it off.
        looper.idleFor(Duration.ofMillis(1300));
        // Steps fall at 700, 1400 and 2100 ms: 1300 ms is before the off step, 1500 after it, and
        // 2200 after the next on step.
        assertEquals(View.VISIBLE, light.getVisibility());
        looper.idleFor(Duration.ofMillis(200));
        assertEquals(View.INVISIBLE, light.getVisibility());
        looper.idleFor(Duration.ofMillis(700));
        assertEquals(View.VISIBLE, light.getVisibility());

        turn(gear, 0);
        assertEquals("SOS", text.getText().toString());

        // One position clockwise from the top is level 0, which keeps the light steadily on over 3
        // s.
        turn(gear, 360 / 11.0);
        assertEquals("0", text.getText().toString());
        looper.idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, light.getVisibility());
    }

    @Test
    public void anglesLeftOfTopWrapIntoLevelRange() {
        // No attributes; the layout gives a centre of 150, 150, so every touch stays inside the
        // view.
        GearView gear = new GearView(RuntimeEnvironment.getApplication(), null);
        gear.layout(0, 0, 300, 300);
        final List<Integer> levels = new ArrayList<Integer>();
        gear.setLevelChangeListener(new GearView.LevelChangeListener() {
            @Override
            public void onLevelChanged(int level) {
                levels.add(level);
            }
        });
        turn(gear, 270); // atan2 gives -90 here
        turn(gear, 350); // rounds to position 11
        // 270 / 32.7 ≈ 8.25 gives level 8; position 11 gives level 0.
        assertEquals(Arrays.asList(8, 0), levels);
    }
}
