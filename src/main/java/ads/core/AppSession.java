package ads.core;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.PowerManager;
import android.view.View;

import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.List;

/**
 * Runs the app's ads: an AdManager for AdMob and a FacebookAdManager for Facebook, with ids from
 * the "ad_config" game config, and the analytics session that follows MainActivity's resume and
 * pause.
 * init() must run before the other ad methods, since it builds both managers.
 */
public class AppSession {
    private static AppSession instance;
    private Context context;
    private AdManager adManager;
    private FacebookAdManager facebookAdManager;

    /**
     * One instance per process, holding the application context.
     */
    public static AppSession getInstance(Context context) {
        if (instance == null) {
            instance = new AppSession();
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * Every kind is enabled; one whose id is missing from the config gets "" and is never loaded,
     * because the managers' load methods skip an empty id.
     */
    public void init() {
        HashMap<String, String> config = GameConfig.loadConfig(context, "ad_config");
        adManager = new AdManager(context,
                GameConfig.getString(config, "admob_banner", ""),
                GameConfig.getString(config, "admob_rectangle", ""),
                GameConfig.getString(config, "admob_interstitial", ""));
        adManager.setBannerEnabled(true);
        adManager.setRectangleEnabled(true);
        adManager.setInterstitialEnabled(true);
        facebookAdManager = new FacebookAdManager(context,
                GameConfig.getString(config, "fb_banner", ""),
                GameConfig.getString(config, "fb_native", ""),
                GameConfig.getString(config, "fb_interstitial", ""));
        facebookAdManager.setBannerEnabled(true);
        facebookAdManager.setNativeEnabled(true);
        facebookAdManager.setInterstitialEnabled(true);
    }

    /**
     * Loads the Facebook banner, which stays hidden until MainActivity sees it loaded and calls
     * show(true), and starts the interstitial loads.
     */
    public void start() {
        facebookAdManager.loadBanner();
        if (getView() != null) {
            show(false);
        }
        flush();
    }

    /**
     * Asks both managers for an interstitial; each skips one that is already loaded or loading.
     * Called again whenever an interstitial closes, so the next one is fetched.
     */
    public void flush() {
        facebookAdManager.loadInterstitial();
        adManager.loadInterstitial();
    }

    public boolean isLoaded() {
        return facebookAdManager.isBannerLoaded();
    }

    /**
     * The Facebook banner view, or null when it has no placement id.
     */
    public View getView() {
        return facebookAdManager.getBannerView();
    }

    public void show(boolean visible) {
        getView().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Called before the activity's super.onResume; starts the analytics session.
     */
    public void beforeResume() {
        UMGameAgent.onResume(context);
    }

    /**
     * Called after the activity's super.onResume; resumes the AdMob views (FacebookAdManager has
     * none to resume).
     */
    public void afterResume() {
        adManager.resume();
    }

    public void pause() {
        UMGameAgent.onPause(context);
        adManager.pause();
    }

    /**
     * EmptyActivity marks the session active on its first resume; an interstitial that is loaded
     * is then shown, Facebook's before AdMob's.
     */
    public void setActive(boolean active) {
        if (active) {
            if (facebookAdManager.isInterstitialLoaded()) {
                facebookAdManager.showInterstitial();
            } else if (adManager.isInterstitialLoaded()) {
                adManager.showInterstitial();
            }
        }
    }

    /**
     * The floating button was tapped: start the interstitial loads so the panel's home action finds
     * one ready.
     */
    public void notifyClicked() {
        flush();
    }

    public boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isInteractive();
    }

    public boolean isLockShowing() {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardLocked();
    }

    /**
     * True when the top running task belongs to the package that the HOME intent resolves to; false
     * when no task is reported or nothing handles HOME.
     */
    public boolean isHomeShowing() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo home = context.getPackageManager().resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return !tasks.isEmpty() && home != null
                && tasks.get(0).topActivity.getPackageName().equals(home.activityInfo.packageName);
    }
}
