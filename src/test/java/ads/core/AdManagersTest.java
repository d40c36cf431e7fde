/*
 * Runs AdManager and FacebookAdManager through the same script: loads are ignored until the ad
 * kinds are enabled, an empty banner id yields no banner, overlapping interstitial loads give one
 * loaded event, repeating the same ids reloads nothing, and showing reports an open. The shared
 * listener records each event as a letter plus its type, so "L3" is a load reported with type 3
 * and "O6" an open with type 6. The last test replaces the SDK interstitial load with one that
 * throws and checks that a failed load is only retried after 20 seconds.
 */
package ads.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.facebook.ads.InterstitialAd;
import com.jaltezo.flashlight.AppTestCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdManagersTest extends AppTestCase {
    Application app = RuntimeEnvironment.getApplication();
    final List<String> ev = new ArrayList<>();
    AdEventListener l = new AdEventListener() {
        public void onAdLoaded(AdEvent e) {
            ev.add("L" + e.getType());
        }

        public void onAdOpened(AdEvent e) {
            ev.add("O" + e.getType());
        }
    };

    /**
     * Idles the main looper first so that callbacks posted there have run; the list then prints as
     * "[L3, L3]".
     */
    void check(String events) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(events, ev.toString());
    }

    @Test
    public void adMobLoadsOnlyWhenAllowedAndReportsType3() {
        AdManager m = new AdManager(app, "", "", "i");
        m.setListener(l);
        m.loadInterstitial();
        check("[]"); // not enabled
        m.setBannerEnabled(true);
        m.setInterstitialEnabled(true);
        m.loadBanner();
        assertNull(m.getBanner()); // empty id
        // The second call comes while the first load is still pending, so both together report a
        // single L3.
        m.loadInterstitial();
        m.loadInterstitial();
        check("[L3]");
        // A load on an interstitial that is already loaded adds no event.
        m.loadInterstitial();
        check("[L3]");
        // New ids bring one more L3 and make a banner available.
        m.updateUnitIds("b", "", "j");
        check("[L3, L3]");
        View banner = m.getBanner();
        assertNotNull(banner);
        // Passing the same ids again reloads nothing and keeps the same banner object.
        m.updateUnitIds("b", "", "j");
        check("[L3, L3]");
        assertSame(banner, m.getBanner());
        // After showing, the shown flag is set and the loaded flag is cleared.
        m.showInterstitial();
        check("[L3, L3, O3]");
        assertTrue(m.isInterstitialShown());
        assertFalse(m.isInterstitialLoaded());
    }

    @Test
    public void facebookLoadsOnlyWhenAllowedRetriesStuckInterstitialAndReportsType6() {
        FacebookAdManager m = new FacebookAdManager(app, "", "", "i");
        m.setAdCallback(l);
        m.loadInterstitial();
        check("[]");
        m.setBannerEnabled(true);
        m.setInterstitialEnabled(true);
        m.loadBanner();
        assertNull(m.getBannerView());
        m.loadInterstitial();
        m.loadInterstitial();
        // Backdating the last load by 20 seconds makes the pending load count as stuck, so the
        // next call starts a fresh one and a second L6 arrives.
        ReflectionHelpers.setField(m, "lastInterstitialTime", System.currentTimeMillis() - 20000);
        m.loadInterstitial(); // stuck for 20 s: retried
        check("[L6, L6]");
        m.loadInterstitial();
        check("[L6, L6]");
        m.updatePlacementIds("b", "", "j");
        check("[L6, L6, L6]");
        View banner = m.getBannerView();
        assertTrue(m.isBannerLoaded());
        m.updatePlacementIds("b", "", "j");
        assertSame(banner, m.getBannerView());
        m.showInterstitial();
        check("[L6, L6, L6, O6]");
        assertTrue(m.isInterstitialShowing());
        assertFalse(m.isInterstitialLoaded());
    }

    /**
     * Stands in for InterstitialAd.loadAd, counting calls and then throwing; the counter is
     * static, so each test resets it.
     */
    @Implements(InterstitialAd.class)
    public static class ThrowingLoad {
        static int loads;

        @Implementation
        public void loadAd() {
            loads++;
            throw new IllegalStateException("sdk error");
        }
    }

    /**
     * Robolectric only applies shadows to instrumented classes, so the SDK package has to be
     * listed for ThrowingLoad to take effect.
     */
    @Test
    @Config(instrumentedPackages = "com.facebook.ads", shadows = ThrowingLoad.class)
    public void facebookInterstitialThatThrowsIsRetriedOnlyAfter20s() {
        ThrowingLoad.loads = 0;
        FacebookAdManager m = new FacebookAdManager(app, "", "", "i");
        m.setInterstitialEnabled(true);
        m.loadInterstitial();
        m.loadInterstitial();
        // The first load threw, yet the second call within 20 seconds does not reach the SDK.
        assertEquals(1, ThrowingLoad.loads);
        ReflectionHelpers.setField(m, "lastInterstitialTime", System.currentTimeMillis() - 20000);
        m.loadInterstitial();
        assertEquals(2, ThrowingLoad.loads);
        assertFalse(m.isInterstitialLoaded());
    }
}
