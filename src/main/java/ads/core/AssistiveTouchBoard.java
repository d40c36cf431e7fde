/*
 * Shows a full-screen transparent overlay panel with buttons for going home, locking the screen,
 * changing ring volume and opening the flashlight screen. show() and hide() attach it to and
 * detach it from the window manager. showWithAnimation() and hideWithAnimation() only animate and
 * toggle visibility while it stays attached. Any button action, or a tap on the panel background,
 * ends in dismiss(), which animates this panel out and also hides the floating button held in
 * LightDetectService.floatView. Ring volume is kept in the volume field at 100 times its real
 * value, so that steps smaller than one device level add up.
 */
package ads.core;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.fortysix.sos.flashlight.R;
import com.jaltezo.flashlight.AdHelper;
import com.jaltezo.flashlight.AdminReceiver;
import com.jaltezo.flashlight.EmptyActivity;
import com.jaltezo.flashlight.EnableAdmin;
import com.jaltezo.flashlight.LightDetectService;
import com.jaltezo.flashlight.MainActivity;
import com.umeng.analytics.game.UMGameAgent;

public class AssistiveTouchBoard extends RelativeLayout implements View.OnClickListener {
    private WindowManager windowManager;
    private View rootView;
    private View homeButton;
    private View voiceDownButton;
    private View voiceUpButton;
    private View lockButton;
    private View voiceValueView;
    private View flashlightButton;
    private View voiceValueBgView;
    private AdHelper adHelper;

    private AudioManager audioManager;
    /**
     * Ring volume times 100. A step is a tenth of the maximum, which is often less than one real
     * level. For example, max 7 gives a step of 70, and only the hundreds reach the AudioManager.
     */
    private int volume;

    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;
    private Context context;
    int screenWidth;
    int screenHeight;

    public AssistiveTouchBoard(Context context) {
        super(context);

        adHelper = AdHelper.getInstance(context.getApplicationContext());
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        inflate(context, R.layout.assistive_touch_board, this);
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Seeds the scaled cache from the real ring volume, e.g. level 3 becomes 300.
        volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        volume = volume * 100;

        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(context, AdminReceiver.class);

        findViews();

        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();

        // The background bar has no width until it has been laid out, so the initial fill is set
        // after a one-second delay rather than in the constructor.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) voiceValueView
                        .getLayoutParams();
                float barWidth = voiceValueBgView.getWidth();

                // The right margin hides the empty part of the bar. With a 200 px bar, volume 370
                // and max 7: 1 - 370/700 ≈ 0.471, and 0.471 × 200 ≈ 94 px of margin, so about 106
                // px shows as filled.
                layoutParams.setMargins(0, 0, (int) (barWidth * (1 - ((float) volume / (100f * maxVolume)))), 0);
                voiceValueView.setLayoutParams(layoutParams);
            }
        }, 1000);


        // Taps that land on the panel outside the buttons reach this listener, so tapping the
        // background closes the panel.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Adds the panel as a full-screen window at the origin. Calling it again while it is still
     * attached is not guarded here.
     */
    public void show() {

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_TOAST);
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Not focusable, so key input keeps going to the window underneath; touches inside the
        // full-screen window go to this panel.
        params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.type = WindowManager.LayoutParams.TYPE_TOAST;

        params.format = PixelFormat.TRANSPARENT;
        windowManager.addView(this, params);

    }

    /**
     * Exceptions from removal are ignored, so hide() can be called whether or not show()
     * succeeded.
     */
    public void hide() {
        try {
            windowManager.removeViewImmediate(this);
        } catch (Exception e) {

        }
    }

    /**
     * showWithAnimation() sets VISIBLE and hideWithAnimation() ends with GONE, so each open and
     * close of the panel reaches one of these two branches. INVISIBLE reaches neither.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (visibility == View.VISIBLE) {
            Analytics.getInstance(context).trackEvent("AssistiveTouch", "显示Board");
            AppSession.getInstance(context.getApplicationContext()).flush();
            UMGameAgent.onResume(context);
        } else if (visibility == View.GONE) {
            UMGameAgent.onPause(context);
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    private void findViews() {
        rootView = findViewById(R.id.root);
        homeButton = findViewById(R.id.home);
        voiceDownButton = findViewById(R.id.voiceDown);
        voiceUpButton = findViewById(R.id.voiceUp);
        lockButton = findViewById(R.id.lockscreen);
        voiceValueView = findViewById(R.id.voiceValue);
        flashlightButton = findViewById(R.id.flashlight);
        voiceValueBgView = findViewById(R.id.voiceValueBg);

        // Only the five action buttons route here; the volume bar views and the root only display.
        homeButton.setOnClickListener(this);
        voiceDownButton.setOnClickListener(this);
        voiceUpButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        flashlightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home:
                goHome();
                break;
            case R.id.lockscreen:
                lockScreen();
                break;
            case R.id.voiceUp:
                adjustVolume(true);
                break;
            case R.id.voiceDown:
                adjustVolume(false);
                break;
            case R.id.flashlight:
                openFlashlight();
                break;
            default:
                break;
        }

    }

    /**
     * Locking needs this app's device-admin receiver to be active. Without it the panel opens the
     * EnableAdmin screen instead and closes.
     */
    private void lockScreen() {
        if (devicePolicyManager.isAdminActive(adminComponent)) {
            Analytics.getInstance(context).trackEvent("AssistiveTouch", "Board", "锁屏");
            devicePolicyManager.lockNow();
            dismiss();
            // Set after lockNow() so that AdHelper can act on the next unlock.
            adHelper.setUnlockShowFlag(true);

        } else {
            Analytics.getInstance(context).trackEvent("AssistiveTouch", "Board", "请求Admin权限");
            openAdminSettings();
            dismiss();
        }
    }

    private void openFlashlight() {
        Analytics.getInstance(context).trackEvent("AssistiveTouch", "Board", "打开手电筒");
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        dismiss();
    }

    /**
     * Closes both overlays together. The floating button is reached through a static field on
     * LightDetectService, so that field must be set before any panel action runs.
     */
    private void dismiss() {
        hideWithAnimation();
        LightDetectService.floatView.hideWithAnimation();
    }

    /**
     * Broadcasts the close action to the main screen first, then starts the launcher as a new
     * task, because the context here is not an Activity.
     */
    private void goHome() {
        Intent closeBroadcast = new Intent("com.fortysix.sos.flashlight.ACTION_CLOSE_MAIN");
        context.sendBroadcast(closeBroadcast);

        Intent homeIntent = new Intent();
        homeIntent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(homeIntent);

        Analytics.getInstance(context).trackEvent("AssistiveTouch", "Board", "返回桌面");

        dismiss();
        // The 500 ms delay lets the home screen come up before the check. EmptyActivity is started
        // only when adHelper.canShowHomeAd() allows it and AppSession reports the lock or home
        // screen as showing; each launch is recorded with recordHomeShown().
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adHelper.canShowHomeAd() &&
                        (AppSession.getInstance(context).isLockShowing() || AppSession.getInstance(context).isHomeShowing())) {
                    adHelper.recordHomeShown();
                    Intent homeAdIntent = new Intent(context, EmptyActivity.class);
                    homeAdIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(homeAdIntent);
                }
            }
        }, 500);
    }

    /**
     * A step changes the scaled volume by a tenth of the maximum and clamps it to 0..100×max. For
     * example, with max 7 and a cached 300: up gives 370, and level 3 is written; up again gives
     * 440, and level 4 is written. The bar is then redrawn with the same margin formula the
     * constructor uses.
     */
    private void adjustVolume(boolean up) {
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        // Integer arithmetic: max 7 gives 700/10 = 70, and max 15 gives 150.
        final int offset = (100 * maxVolume / 10);
        // A volume changed elsewhere since the last step replaces the cached one.
        int current = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        if (current != volume / 100) {
            volume = current * 100;
        }
        if (up) {
            volume += offset;
        } else {
            volume -= offset;
        }

        // Clamping before the write keeps setStreamVolume within 0..max, since volume / 100 can
        // then be at most max.
        if (volume <= 0) {
            volume = 0;
        }

        if (volume >= 100 * maxVolume) {
            volume = 100 * maxVolume;
        }
        // Integer division drops the fractional part, so the device level changes only when the
        // scaled value crosses a multiple of 100. Flag 0 means no system volume UI is shown.
        audioManager.setStreamVolume(AudioManager.STREAM_RING, volume / 100, 0);

        RelativeLayout.LayoutParams layoutParams = (LayoutParams) voiceValueView
                .getLayoutParams();
        float barWidth = voiceValueBgView.getWidth();

        layoutParams.setMargins(0, 0, (int) (barWidth * (1 - ((float) volume / (100f * maxVolume)))), 0);
        voiceValueView.setLayoutParams(layoutParams);
        Analytics.getInstance(context).trackEvent("AssistiveTouch", "Board", "调节音量 " + (up ? "+" : "-"));
    }

    private void openAdminSettings() {
        Intent intent = new Intent(context, EnableAdmin.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A 200 ms fade and scale from the centre of the root view. It does not attach the window, so
     * show() must have run first.
     */
    public void showWithAnimation() {
        setVisibility(VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1f);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1f, 0, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(200);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);

        rootView.startAnimation(animationSet);
    }

    public void hideWithAnimation() {
        // Forces VISIBLE so the fade-out can be seen even if the panel was already gone. When the
        // panel was already visible, this does not trigger onVisibilityChanged again.
        setVisibility(VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0, 1f, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(200);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding only after the animation keeps the panel visible while it shrinks. This
                // is also what sends UMGameAgent.onPause through onVisibilityChanged.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        rootView.startAnimation(animationSet);
    }
}
