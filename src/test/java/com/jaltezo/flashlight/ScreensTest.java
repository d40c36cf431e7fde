/*
 * Tests AlarmActivity, BallroomActivity and HelpActivity by stepping the main looper clock and
 * reading colours, bitmaps, animation durations and layout widths from their views. state()
 * reduces a view to its solid background colour, or to 0 when not visible, and flipsAfter and
 * followsInterval time the changes of that value; the same checks serve the alarm halves and the
 * blinking help text. sound() registers media for a raw resource so ShadowMediaPlayer can play it.
 * Native graphics mode lets ballroom frames be compared pixel by pixel with decoded drawables.
 */
package com.jaltezo.flashlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.SeekBar;

import com.fortysix.sos.flashlight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest extends AppTestCase {
    /**
     * Moves the main looper's clock forward by ms and runs every task due by then.
     */
    static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    static int state(View v) {
        // A visible view must have a ColorDrawable background or the cast throws; a hidden view
        // yields 0, which no opaque colour equals, so hiding and showing count as flips.
        return v.getVisibility() == View.VISIBLE ? ((ColorDrawable) v.getBackground()).getColor() : 0;
    }

    /**
     * Asserts that v keeps its state for exactly ms: unchanged after ms - 1, changed after one
     * more. For ms 1000, it is the same at 999 and different at 1000.
     */
    static void flipsAfter(View v, int ms) {
        int s = state(v);
        idle(ms - 1);
        assertEquals(s, state(v));
        idle(1);
        assertNotEquals(s, state(v));
    }

    /** add, cut and the seek bar set the period of v's flips: 100 ms, 1000 ms, 1000 - progress. */
    static void followsInterval(Activity a, View v) {
        // Idles 1 ms at a time until the first flip, so the rest is aligned to a flip boundary;
        // that first flip must come within 1000 ms.
        long t = SystemClock.uptimeMillis();
        for (int s = state(v); s == state(v); ) idle(1);
        assertTrue(SystemClock.uptimeMillis() - t < 1000);
        flipsAfter(v, 1000);
        // Trace: the flip already due after 1000 ms still fires, then the period is 100. After
        // progress 300, the pending 100 ms flip fires, then 1000 - 300 = 700. After cut, the
        // pending 700 fires, then 1000.
        a.findViewById(R.id.add_btn).performClick();
        flipsAfter(v, 1000);
        flipsAfter(v, 100);
        ((SeekBar) a.findViewById(R.id.seekbar)).setProgress(300);
        flipsAfter(v, 100);
        flipsAfter(v, 700);
        a.findViewById(R.id.cut_btn).performClick();
        flipsAfter(v, 700);
        flipsAfter(v, 1000);
    }

    static DataSource sound(int raw) {
        // Registers a 1000 ms duration with no preparation delay for the resource URI, and returns
        // the DataSource so tests can compare it with the one the player was given.
        DataSource ds = DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + raw);
        ShadowMediaPlayer.addMediaInfo(ds, new ShadowMediaPlayer.MediaInfo(1000, 0));
        return ds;
    }

    static ActivityController<AlarmActivity> alarm(int style) {
        // setup() takes the activity through create, start and resume; the style is passed as an
        // int extra.
        return Robolectric.buildActivity(AlarmActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlarmActivity.class).putExtra("style", style)).setup();
    }

    @Test
    public void alarmHalvesSwapAtChosenInterval() {
        sound(R.raw.alarm);
        AlarmActivity a = alarm(1).get();
        followsInterval(a, a.findViewById(R.id.top_view));
    }

    @Test
    public void alarmStylesSwapTheirColoursAndLoopTheirSoundUntilBack() {
        // One row per style: top colour, bottom colour, raw sound. Row 0 is style 1. The inner
        // loop expects the two colours to swap after 1000 ms.
        int[][] c = {{0xFF011EFF, 0xFFFE0000, R.raw.alarm}, {0xFFFFFFFF, 0xFFFF0000, R.raw.aid}};
        for (int s = 0; s < 2; s++) {
            DataSource ds = sound(c[s][2]);
            ActivityController<AlarmActivity> ctl = alarm(s + 1);
            AlarmActivity a = ctl.get();
            View top = a.findViewById(R.id.top_view), bottom = a.findViewById(R.id.bom_view);
            for (int i = 0; i < 2; i++) {
                assertEquals(c[s][i], state(top));
                assertEquals(c[s][1 - i], state(bottom));
                idle(1000);
            }
            // The player is read from the private mediaPlayer field.
            MediaPlayer mp = ReflectionHelpers.getField(a, "mediaPlayer");
            assertEquals(ds, shadowOf(mp).getDataSource());
            assertTrue(mp.isLooping());
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
            a.findViewById(R.id.back_btn).performClick();
            assertTrue(a.isFinishing());
            ctl.destroy();
            // END is the state ShadowMediaPlayer reports after release, so destroying the activity
            // must release the player.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        }
    }

    @Test
    public void alarmWithoutStyleUsesAlarmColoursAndSound() {
        DataSource ds = sound(R.raw.alarm);
        // No style extra is given, so the alarm colours and sound are expected as the fallback.
        AlarmActivity a = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        assertEquals(0xFF011EFF, state(a.findViewById(R.id.top_view)));
        MediaPlayer mp = ReflectionHelpers.getField(a, "mediaPlayer");
        assertEquals(ds, shadowOf(mp).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
    }

    static void shows(View v, String kind, int frame) {
        Resources r = v.getResources();
        // Builds a drawable name such as ballroom_bg3 for kind "bg" and frame 3; the bitmap is
        // then compared pixel by pixel with the decoded resource.
        int id = r.getIdentifier("ballroom_" + kind + frame, "drawable", v.getContext().getPackageName());
        assertTrue(((BitmapDrawable) v.getBackground()).getBitmap().sameAs(BitmapFactory.decodeResource(r, id)));
    }

    @Test
    public void ballroomSpinsThroughSixFramesAtChosenSweep() {
        BallroomActivity b = Robolectric.buildActivity(BallroomActivity.class).setup().get();
        View bg = b.findViewById(R.id.view), img = b.findViewById(R.id.image);
        Animation spin = bg.getAnimation();
        assertTrue(spin instanceof RotateAnimation && img.getAnimation() instanceof RotateAnimation);
        assertTrue(spin.hasStarted() && img.getAnimation().hasStarted());
        // Robolectric plays one sweep of an endless animation (showing frame 2); the next sweeps are played here.
        for (int n = 2; n <= 7; n++) {
            // (n - 1) % 6 + 1 maps n = 2..7 to frames 2, 3, 4, 5, 6, 1, so the last pass checks
            // that frame 6 wraps to 1. The two getTransformation calls play one whole sweep.
            shows(bg, "bg", (n - 1) % 6 + 1);
            shows(img, "img", (n - 1) % 6 + 1);
            spin.getTransformation(0, new Transformation());
            spin.getTransformation(spin.getDuration(), new Transformation());
        }
        // Expected sweeps: add gives 500; progress 1500 gives 8500, matching 10000 - progress; cut
        // gives 10000. Both animations must carry the same duration.
        int[] ids = {R.id.add_btn, R.id.seekbar, R.id.cut_btn}, ms = {500, 8500, 10000};
        for (int i = 0; i < 3; i++) {
            View v = b.findViewById(ids[i]);
            if (v instanceof SeekBar) ((SeekBar) v).setProgress(1500); else v.performClick();
            assertEquals(ms[i], spin.getDuration());
            assertEquals(ms[i], img.getAnimation().getDuration());
        }
    }

    @Test
    public void helpTextBlinksAtChosenIntervalUntilDestroyed() {
        ActivityController<HelpActivity> c = Robolectric.buildActivity(HelpActivity.class).setup();
        View text = c.get().findViewById(R.id.text);
        idle(1001); // the text starts shown, and the first tick keeps it shown
        followsInterval(c.get(), text);
        // After teardown the state must hold through 1500 ms, longer than the 1000 ms period,
        // showing the blink has stopped.
        c.pause().stop().destroy();
        int s = state(text);
        idle(1500);
        assertEquals(s, state(text));
    }

    static void touch(View v, int action) {
        // Event and down time 0 and meta state 0, at x 5 and y 200 in the view.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 200, 0));
    }

    /** Holds a size button; the repeat starts on a MOVE 500 ms (wall clock) after DOWN and runs until UP. */
    static int hold(View button, View text, long ms) throws Exception {
        touch(button, MotionEvent.ACTION_DOWN);
        int once = text.getLayoutParams().width;
        touch(button, MotionEvent.ACTION_MOVE);
        // The early MOVE comes before 500 ms of wall clock has passed, so 200 ms of looper time
        // must not change the width yet.
        idle(200);
        assertEquals(once, text.getLayoutParams().width);
        // A real sleep, because the 500 ms threshold is measured on the wall clock, not on the
        // paused looper clock.
        Thread.sleep(500);
        touch(button, MotionEvent.ACTION_MOVE);
        idle(ms);
        touch(button, MotionEvent.ACTION_UP);
        // The width is read at UP; 200 more ms must leave it unchanged, showing that UP ends the
        // repeat.
        int w = text.getLayoutParams().width;
        idle(200);
        assertEquals(w, text.getLayoutParams().width);
        return w;
    }

    @Test
    public void helpSizeButtonsStepTextWithinScreenAndAbove150dp() throws Exception {
        HelpActivity h = Robolectric.buildActivity(HelpActivity.class).setup().get();
        View text = h.findViewById(R.id.text), cut = h.findViewById(R.id.text_cut_btn), add = h.findViewById(R.id.text_add_btn);
        // Expected widths: holding cut for 300 ms ends at 160, a 50 ms hold on add reaches 200,
        // and a 3000 ms hold on add stops at 300.
        assertEquals(160, hold(cut, text, 300));
        assertEquals(200, hold(add, text, 50));
        assertEquals(300, hold(add, text, 3000));
    }

    @Test
    public void helpTouchElsewhereTogglesTouchView() {
        HelpActivity h = Robolectric.buildActivity(HelpActivity.class).setup().get();
        View touchView = h.findViewById(R.id.touch_view), root = h.getWindow().getDecorView();
        // Touches land on the decor view, away from the buttons: the first DOWN and the UP leave
        // touchView GONE, and the second DOWN shows it.
        int[] seen = {View.GONE, View.GONE, View.VISIBLE};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN};
        for (int i = 0; i < 3; i++) {
            touch(root, actions[i]);
            assertEquals(seen[i], touchView.getVisibility());
        }
    }
}
