/*
 * Exercises the AdHelper singleton: init reads native_config from the online prefs when present
 * and from the default prefs otherwise, then gates home and lock ads by their enable flag, a 60 s
 * minimum interval and a daily cap, with shown times and counts kept in the AdAppHelper prefs.
 * Other tests send messages straight to the helper's handler to load ads, checking the ready
 * callbacks and the pause in Facebook loads after an error with code 1002. setUp starts each test
 * from enabled ads with a cap of 1.
 */
package com.jaltezo.flashlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.fortysix.sos.flashlight.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest extends AppTestCase {
    Application app = RuntimeEnvironment.getApplication();
    AdHelper h;
    Handler hd;

    @Before
    public void setUp() {
        h = AdHelper.getInstance(app);
        init(true, 1);
        hd = getField(h, "handler");
    }

    /**
     * Uses the same flag and cap for home and lock, with 60 s intervals and non-empty unit ids.
     */
    String cfg(boolean on, int cap) {
        return "{\"admob\":\"a\",\"fb\":\"f\",\"weight\":1,\"home_enabled\":" + on + ",\"lock_enabled\":" + on
                + ",\"home_interval\":60,\"home_count\":" + cap + ",\"lock_interval\":60,\"lock_count\":" + cap + "}";
    }

    void init(boolean on, int cap) {
        app.getSharedPreferences("umeng_online_config", 0).edit().putString("native_config", cfg(on, cap)).commit();
        h.init();
    }

    void can(boolean home, boolean lock) {
        assertEquals(home, h.canShowHomeAd());
        assertEquals(lock, h.canShowLockAd());
    }

    /**
     * Sends message 1000 to the helper's handler and runs the looper so it is handled at once.
     */
    void fb() {
        hd.sendEmptyMessage(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void configCapsIntervalsPersistAndDailyReset() {
        can(true, true);
        h.recordHomeShown();
        can(false, true);
        h.recordLockShown();
        init(true, 2);
        // Shown times are read back from prefs and less than 60 s have passed, so the higher cap
        // of 2 does not help.
        can(false, false); // shown times read back: interval not passed
        long ago = System.currentTimeMillis() - 61000;
        // Backdating both times by 61 s clears the 60 s interval.
        app.getSharedPreferences("AdAppHelper", 0).edit().putLong("last_home_time", ago).putLong("last_lock_time", ago).commit();
        init(true, 2);
        can(true, true);
        init(true, 1);
        // Each kind was shown once, which reaches a cap of 1.
        can(false, false); // counts read back: cap reached
        // A stored day of 0 cannot match the current day, so the counts reset.
        app.getSharedPreferences("AdAppHelper", 0).edit().putInt("last_day", 0).commit();
        init(true, 1);
        can(true, true);
        app.getSharedPreferences("ourdefault_game_config", 0).edit().putString("native_config", cfg(true, 1)).commit();
        // Online flags off override the enabled default config; once the online prefs are cleared,
        // init falls back to the default and ads are allowed again.
        init(false, 1);
        can(false, false); // online config wins
        app.getSharedPreferences("umeng_online_config", 0).edit().clear().commit();
        h.init();
        can(true, true);
    }

    @Test
    public void messagesLoadAdsAndNotifyListener() {
        final List<AdHelper.AdType> ready = new ArrayList<>();
        h.setAdLoadListener(new AdHelper.AdLoadListener() {
            public void onAdReady(AdHelper.AdType type) {
                ready.add(type);
            }
        });
        // Message 1001 followed by 1000 fills both views and reports ADMOB then FB to the
        // listener.
        hd.sendEmptyMessage(1001);
        fb();
        LinearLayout box = getField(h, "adContainer");
        assertEquals("Placeholder ad", ((TextView) box.findViewById(R.id.native_ad_title)).getText());
        assertEquals("Ad a", ((TextView) getField(h, "adView")).getText());
        assertEquals("[ADMOB, FB]", ready.toString());
    }

    @Test
    public void noFillErrorStopsFacebookLoadsFor30Minutes() {
        fb();
        NativeAd ad = getField(h, "nativeAd");
        ((AdListener) getField(ad, "listener")).onError(ad, new AdError(1, "x"));
        fb();
        assertNotSame(ad, getField(h, "nativeAd")); // other errors retry at once
        ad = getField(h, "nativeAd");
        ((AdListener) getField(ad, "listener")).onError(ad, new AdError(1002, "no fill"));
        fb();
        assertSame(ad, getField(h, "nativeAd"));
        // Backdating the failure by 30 minutes lets loads resume.
        setField(h, "lastFbFailTime", System.currentTimeMillis() - 1800 * 1000);
        fb();
        assertNotSame(ad, getField(h, "nativeAd"));
    }
}
