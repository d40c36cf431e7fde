/*
 * Runs LoveActivity on the paused main looper. After each two-second wait, the first child of
 * love_view is a heart expected to rise. Clicking it detaches it, plays btnclick once and starts
 * an explosion, seen as an invalidation of the last child of the content frame. anim_btn is
 * expected to take the tapped heart's place and width.
 */
package com.jaltezo.flashlight.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fortysix.sos.flashlight.R;
import com.jaltezo.flashlight.AppTestCase;
import com.jaltezo.flashlight.LoveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowView;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoveViewTest extends AppTestCase {

    @Test
    public void tappedHeartsExplodeWithAClick() throws Exception {
        LoveActivity activity = Robolectric.setupActivity(LoveActivity.class);
        ViewGroup love = activity.findViewById(R.id.love_view);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The last child added to the content frame is the view whose invalidation marks the
        // explosion being drawn.
        ShadowView field = shadowOf(content.getChildAt(content.getChildCount() - 1));
        // soundPool is private, so it is read through reflection.
        Field pool = LoveActivity.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        ShadowSoundPool sound = shadowOf((SoundPool) pool.get(activity));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        View button = activity.findViewById(R.id.anim_btn);
        // Reused buffers for screen coordinates: the heart's before its click, the button's after.
        int[] tapped = new int[2], exploded = new int[2];
        for (int i = 1; i <= 2; i++) {
            looper.idleFor(Duration.ofSeconds(2));
            View heart = love.getChildAt(0);
            float y = heart.getTranslationY();
            looper.idleFor(Duration.ofMillis(100));
            // A smaller translationY 100 ms later means the heart is moving up.
            assertTrue(heart.getTranslationY() < y);

            // Read before the click, because the click detaches the heart from the window.
            heart.getLocationOnScreen(tapped);
            heart.performClick();
            assertNull(heart.getParent());
            // One click sound per tapped heart, so the count equals the pass number: 1, then 2.
            assertEquals(i, sound.getResourcePlaybacks(R.raw.btnclick).size());
            // Cleared so that only invalidations within the next 300 ms count.
            field.clearWasInvalidated();
            looper.idleFor(Duration.ofMillis(300));
            assertTrue(field.wasInvalidated());
            // the button explodes where the heart was, at the heart's width
            button.getLocationOnScreen(exploded);
            assertArrayEquals(tapped, exploded);
            assertEquals(heart.getWidth(), button.getWidth());
        }
    }
}
