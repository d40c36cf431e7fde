/*
 * Runs a flashlight screen that drives the camera torch, or a full-screen overlay when the camera
 * cannot be opened, in steady, blinking or SOS modes chosen on a GearView. The on/off button's
 * selected state is the master switch. setSosLevel picks the mode, scheduleSos posts sosRunnable
 * on the shared handler, and each run flips the gear's selected state and passes it to
 * setLedEnabled to blink the light. A second dialog opens other activities and turns the light off
 * first. Lifecycle callbacks stop blinking on pause, resume it on restart and release the camera
 * and sound pool on destroy.
 */
package com.jaltezo.flashlight;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysix.sos.flashlight.R;
import com.jaltezo.flashlight.view.GearView;

import ads.core.Analytics;
import ads.core.AppPrefs;
import ads.core.AppSession;

@SuppressWarnings("deprecation")
public class MainActivity extends Activity implements View.OnClickListener {


	private GearView topGear;
	private Button onOffButton;
	private View soundButton;

	private SurfaceHolder surfaceHolder;
	private Camera camera;
	private Camera.Parameters camPar;
	private View ledLayout;
	private SurfaceView mSurfaceView;
	private View light1;
	private View light2;
	private SoundPool soundPool;
	private int clickSoundId;
	private boolean soundEnabled;
	/**
	 * Mode code: 1 is a steady light, 11 is the SOS pattern, and other values blink at a fixed
	 * rate.
	 */
	private int sosLevel = 1;
    /**
     * True while blinking or SOS is active; sosRunnable only toggles the light when this is set.
     */
    private boolean sosRunning = false;
	private Handler handler = new Handler();
    private boolean pausedFlag = false;
    /**
     * Mirrors whether turnOnLed ran more recently than turnOffLed; setLedEnabled uses it to skip
     * turning on a light that is already on.
     */
    private boolean ledOn = false;
    private int savedBrightness;
    private long lastPressTime = 0;
    /**
     * Category and action names passed to Analytics.trackEvent.
     */
    private final String AnalyticsCategory = "InApp";
    private final String facebookRequestKey = "facebookRequest";
    private final String AppPlayAction = "AppPlayAction";
    private final String CameraAction = "CameraAction";
    // SOS 模式下每一步的间隔（毫秒）
    private int[] sosModel = {500, 500, 500, 1000, 1000, 1000, 500, 500, 500};
    /**
     * Position in sosModel of the current on/off pair; it is reset to 0 whenever the light is
     * switched by a button.
     */
    private int sosModelIndex = 0;
    /**
     * Full-screen view shown instead of the torch when a flash exists but no camera could be
     * opened.
     */
    private View screenFlash = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake and sets this window's brightness to the maximum value 1.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = 1;
        getWindow().setAttributes(lp);
        // Must come before setContentView, because the platform rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        init();
        initState();
    }

    private void init() {
        topGear = (GearView) findViewById(R.id.topGear);
        onOffButton = (Button) findViewById(R.id.on_off);
        soundButton = findViewById(R.id.sound);
        ledLayout = findViewById(R.id.LedLayout);
        // levelText and otherBg are declared further down with the other dialog state.
        levelText = (TextView) findViewById(R.id.sos_level);
        mSurfaceView = (SurfaceView) findViewById(R.id.preview);
        light1 = findViewById(R.id.light1);
        light2 = findViewById(R.id.light2);
        surfaceHolder = mSurfaceView.getHolder();
        screenFlash = findViewById(R.id.screen_flash);
        findViewById(R.id.screen_set_btn).setOnClickListener(this);
        // The screen-settings button is hidden entirely when its preference is off.
        if (!AppPrefs.isScreenSetEnabled(this)) {
            findViewById(R.id.screen_set_btn).setVisibility(View.GONE);
        }
        otherBg = (ImageView) findViewById(R.id.other_bg);
    }

    private void initState() {
        try {
            // Reads the current system brightness; if the setting does not exist, the value stays
            // 0.
            savedBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {

        }
        openCamera();

        onOffButton.setOnClickListener(this);
        // The light starts switched on, but the torch is only lit 500 ms later, after the camera
        // was opened above.
        onOffButton.setSelected(true);
        onOffButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                setLedEnabled(onOffButton.isSelected());
            }
        }, 500);
        findViewById(R.id.other).setOnClickListener(this);
        // Gear level changes go through levelListener to setSosLevel.
        topGear.setLevelChangeListener(levelListener);

        soundButton.setOnClickListener(this);
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);// 第一个参数：同时播放数量
        clickSoundId = soundPool.load(this, R.raw.btnclick, 1); // 把你的声音素材放到res/raw里，第2个参数即为资源文件，第3个为音乐的优先级
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Flips the sound button's initial selection once, so soundEnabled and the gear are set
        // from it; when this turns sound on, the click plays.
        toggleSound();

    	// Message 1000 starts polling AppSession one second after start.
    	sosHandler.sendEmptyMessageDelayed(1000, 1000);
    	AppSession.getInstance(getApplicationContext()).start();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fortysix.sos.flashlight.ACTION_CLOSE_MAIN");
		// Lets another component close this activity by broadcasting the close action; onDestroy
		// unregisters it.
		registerReceiver(closeReceiver, filter);
	}
    /**
     * On the rising edge it lights the LED and posts the first blink step. Turning off also
     * cancels any pending step, so a caller that wants blinking to continue must call scheduleSos
     * afterwards.
     */
    public void setLedEnabled(boolean ledEnabled) {
        if (hasFlashFeature()) {
            if (ledEnabled) {
                if (!ledOn) {
                    turnOnLed();
                    scheduleSos();
                }
            } else {
                turnOffLed();
                handler.removeCallbacks(sosRunnable);
            }
        } else {
            // Devices without a flash feature go to closeLed instead of the camera or the overlay.
            closeLed();
        }
    }

    private void turnOffLed() {
        if (camera != null) {
            // The overlay may still be up from before turnOnLed's retry opened the camera.
            screenFlash.setVisibility(View.GONE);
            try {
                camPar = camera.getParameters();
                // Only a torch that is currently on is switched off. Camera errors are logged and
                // ignored, and the indicator views are still hidden.
                if (camPar.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                    camPar.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);// 闪光灯
                    camera.setParameters(camPar);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without a camera, the overlay was the light, so hiding it turns the light off.
            screenFlash.setVisibility(View.GONE);
        }
        light1.setVisibility(View.INVISIBLE);
        light2.setVisibility(View.INVISIBLE);
        ledOn = false;
    }

    public void openCamera() {
        // Opens at most one camera and only on devices reporting a flash. If opening fails, camera
        // stays null and the error dialog is shown.
        if (hasFlashFeature() && camera == null) {
            try {
                camera = Camera.open();
                Log.v("ObjectCode", "LedCamera:whyCamera=" + camera.hashCode());
            } catch (Exception e) {
                e.printStackTrace();
                showCameraError();
            }
        }
    }

    private void turnOnLed() {
        // With a camera, the preview is attached to the SurfaceView and started before torch mode
        // is set; preview errors are ignored so the torch is still tried.
        if (camera != null) {
            screenFlash.setVisibility(View.GONE);
            if (handler == null)
                surfaceHolder = mSurfaceView.getHolder();
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (Exception e) {
            }

            try {
                camPar = camera.getParameters();
                camPar.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);// 闪光灯
                camera.setParameters(camPar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without a camera it retries opening one for the next call and meanwhile shows the
            // full-screen overlay as the light.
            openCamera();
            screenFlash.setVisibility(View.VISIBLE);
        }
        light1.setVisibility(View.VISIBLE);
        light2.setVisibility(View.VISIBLE);
        ledOn = true;
    }

    public void setSosLevel(int level) {
        // Level 0 from the gear maps to 11, the SOS pattern; every other level is used as is.
        sosLevel = level == 0 ? 11 : level;
        levelText.setTextSize(20);
        // Level 1 stops blinking, restores the light from the on/off button and displays "0".
        if (sosLevel == 1) {
            sosRunning = false;
            handler.removeCallbacks(sosRunnable);
            setLedEnabled(onOffButton.isSelected());
            levelText.setText(0 + "");
        } else {
            // Starts the blink loop only if it is not already running, so repeated level changes
            // do not stack extra steps.
            if (!sosRunning) {
                sosRunning = true;
                scheduleSos();
            }
            levelText.setText(sosLevel + "");
            // SOS shows the text "SOS" in a smaller font instead of the number.
            if (sosLevel == 11) {
                levelText.setText("SOS");
                levelText.setTextSize(17);
            }
        }

    }

    public void scheduleSos() {
        // Removes any pending step first, so at most one sosRunnable is queued at a time.
        handler.removeCallbacks(sosRunnable);
        if (sosLevel == 11) {
            // SOS takes its delay from the current sosModel entry. Other levels use 1200 - level *
            // 100 ms; level 5 waits 700 ms and level 10 waits 200 ms.
            handler.postDelayed(sosRunnable, sosModel[sosModelIndex]);
        } else {
            handler.postDelayed(sosRunnable, 1200 - sosLevel * 100);
        }
    }

    Runnable sosRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing once the master switch is off, which ends the loop because nothing is
            // rescheduled.
            if (onOffButton.isSelected()) {
                if (sosRunning) {
                    // The gear's selected state doubles as the blink phase: each run inverts it
                    // and lights the LED to match.
                    topGear.setSelected(!topGear.isSelected());
                    setLedEnabled(topGear.isSelected());
                    // Reposts the next step after setLedEnabled, because turning off cancels
                    // pending steps.
                    scheduleSos();
                    // The index advances only after an off phase, so each entry times one on and
                    // one off period. Index 0 gives 500 ms on and 500 ms off, and index 8 wraps
                    // back to 0.
                    if (!topGear.isSelected() && sosLevel == 11) {
                        sosModelIndex++;
                        sosModelIndex = sosModelIndex % sosModel.length;
                    }
                } else {
                    // When not blinking, one run just applies the master switch; this ends the
                    // single step posted when the light was first turned on.
                    setLedEnabled(onOffButton.isSelected());
                }

            }
        }
    };

    public void closeLed() {

    }

    public void toggleSound() {
        // Inverts the sound button and stores the result in soundEnabled. Turning sound on plays
        // the click as feedback, and the gear is told the new setting.
        if (soundButton.isSelected()) {
            soundButton.setSelected(false);
            soundEnabled = false;
        } else {
            soundButton.setSelected(true);
            soundEnabled = true;
            soundPool.play(clickSoundId, 1, 1, 1, 0, 1);// 第2、3个参数为左右声道，第5个参数为重播次数 -1为一直播放，0为播放1次
        }
        topGear.setIsSound(soundEnabled);
    }

    public void playClickSound() {
        // Clicks play only when sound is enabled and both the pool and a loaded sound id exist.
        if (soundEnabled && soundPool != null && clickSoundId != 0) {
            soundPool.play(clickSoundId, 1, 1, 1, 0, 1);// 第2、3个参数为左右声道，第5个参数为重播次数 -1为一直播放，0为播放1次
        }

    }

    /**
     * Ensures the camera error dialog appears at most once per activity instance.
     */
    private boolean cameraErrorShown = false;
    private AlertDialog.Builder cameraDialogBuilder;
    private Dialog otherDialog = null;
    private ImageView otherBg;
    private TextView levelText = null;
    private Handler sosHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// Shows the AppSession once it reports loaded; until then it re-checks every 200
				// ms.
				case 1000:
					if(AppSession.getInstance(getApplicationContext()).isLoaded()){
						AppSession.getInstance(getApplicationContext()).show(true);
					}else{
						sosHandler.sendEmptyMessageDelayed(1000, 200);
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}

		}
	};
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Finishes only for the exact close action registered in initState.
			if ("com.fortysix.sos.flashlight.ACTION_CLOSE_MAIN".equals(action)) {
				finish();
			}
		}
	};
	private GearView.LevelChangeListener levelListener = new GearView.LevelChangeListener() {
		
		@Override
		public void onLevelChanged(int level) {
			setSosLevel(level);
		}
	};
    /**
     * The builder is kept until OK is pressed, and the flag blocks any later dialog. The dialog
     * cannot be cancelled, and one analytics event is sent when it appears.
     */
    public void showCameraError() {

        if (cameraDialogBuilder == null && !cameraErrorShown) {
            cameraErrorShown = true;
            cameraDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL);
            cameraDialogBuilder.setMessage(R.string.camera_useing);
            cameraDialogBuilder
                    .setTitle(R.string.dialog_title);
            cameraDialogBuilder.setCancelable(false);
            cameraDialogBuilder.setNegativeButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            cameraDialogBuilder = null;

                        }
                    });
            cameraDialogBuilder.show();
            Analytics.getInstance(getApplicationContext()).trackEvent(AnalyticsCategory, CameraAction, "Camera not found!");

        }
    }

    public Boolean hasFlashFeature() {
        // Reports whether the device declares a camera flash; the Boolean result is unboxed by
        // callers in their if tests.
        return getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);
    }

    private void showScreenSetPopup(View view) {
        // Builds a focusable popup with a checkbox bound to the screen-settings preference; any
        // change is saved and closes the popup.
        View popView = getLayoutInflater().inflate(R.layout.screen_set_pop_layout, null);
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        CheckBox checkBox = (CheckBox) popView.findViewById(R.id.screen_checkbox);
        checkBox.setChecked(AppPrefs.isScreenSetEnabled(this));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.setScreenSetEnabled(getApplicationContext(), isChecked);
                popupWindow.dismiss();
            }
        });
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.on_off:
                // 闪光灯开关
                onOffButton.setSelected(!onOffButton.isSelected());
                playClickSound();
                setLedEnabled(onOffButton.isSelected());
                sosModelIndex = 0;
                break;
            case R.id.sound:
                // 声音开关
                toggleSound();
                break;
            case R.id.other:
            	Analytics.getInstance(getApplicationContext()).trackEvent(AnalyticsCategory, AppPlayAction, "other function btn click");
                playClickSound();
                showOtherDialog();
                break;
            // ledClose has no listener set in the shown code and calls closeLed.
            case R.id.ledClose:
                // 关闭
                closeLed();
                break;
            case R.id.screen_set_btn:
                showScreenSetPopup(v);
                break;
            case R.id.led2:
                // Each feature button below switches the light off, resets the SOS position, plays
                // the click and then opens its screen.
                Analytics.getInstance(getApplicationContext()).trackEvent(AnalyticsCategory, AppPlayAction, "led btn click");
                onOffButton.setSelected(false);
                playClickSound();
                setLedEnabled(onOffButton.isSelected());
                sosModelIndex = 0;
                startActivity(new Intent(this, LedActivity.class));
                break;
            case R.id.alarm:
            	Analytics.getInstance(getApplicationContext()).trackEvent(AnalyticsCategory, AppPlayAction, "alarm btn click");
                onOffButton.setSelected(false);
                playClickSound();
                setLedEnabled(onOffButton.isSelected());
                sosModelIndex = 0;
                Intent alarmIntent = new Intent(this, AlarmActivity.class);
                // AlarmActivity is shared; style 1 is used by the alarm button and style 2 by the
                // aid button.
                alarmIntent.putExtra("style", 1);
                startActivity(alarmIntent);
                break;
            case R.id.aid:
            	Analytics.getInstance(getApplicationContext()).trackEvent(AnalyticsCategory, AppPlayAction, "aid btn click");
                onOffButton.setSelected(false);
                playClickSound();
                setLedEnabled(onOffButton.isSelected());
                sosModelIndex = 0;
                Intent aidIntent = new Intent(this, AlarmActivity.class);
                aidIntent.putExtra("style", 2);
                startActivity(aidIntent);
                break;
            case R.id.help:
            	Analytics.getInstance(getApplicationContext()).trackEvent(AnalyticsCategory, AppPlayAction, "help btn click");
                onOffButton.setSelected(false);
                playClickSound();
                setLedEnabled(onOffButton.isSelected());
                sosModelIndex = 0;
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.ballroom:
            	Analytics.getInstance(getApplicationContext()).trackEvent(AnalyticsCategory, AppPlayAction, "ballroom btn click");
                onOffButton.setSelected(false);
                playClickSound();
                setLedEnabled(onOffButton.isSelected());
                sosModelIndex = 0;
                startActivity(new Intent(this, BallroomActivity.class));
                break;
            case R.id.love:
            	Analytics.getInstance(getApplicationContext()).trackEvent(AnalyticsCategory, AppPlayAction, "love btn click");
                onOffButton.setSelected(false);
                playClickSound();
                setLedEnabled(onOffButton.isSelected());
                sosModelIndex = 0;
                startActivity(new Intent(this, LoveActivity.class));
                break;
            case R.id.head:
                Analytics.getInstance(getApplicationContext()).trackEvent(AnalyticsCategory, AppPlayAction, "head click!");
                break;
            // Rejecting the rating prompt closes the whole activity.
            case R.id.dislike:
                Analytics.getInstance(getApplicationContext()).trackEvent(AnalyticsCategory, AppPlayAction, "dislike click!");
                finish();
                break;
            case R.id.rating:
                ((Dialog) v.getTag()).dismiss();
                try {
                    String url = "market://details?id=" + getPackageName();

                    Uri uri = Uri.parse(url);

                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(marketIntent);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.not_found_play), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                Analytics.getInstance(getApplicationContext()).trackEvent(AnalyticsCategory, AppPlayAction, "rating click!");
                break;
        }
    }

    private void showOtherDialog() {
        // The dialog is built once and reused; later calls only show it again.
        if (otherDialog != null) {
            otherDialog.show();
        } else {
            // otherBg is shown when the dialog is first built and hidden when the dialog is
            // cancelled; touching outside does not cancel it.
            otherBg.setVisibility(View.VISIBLE);
            otherDialog = new Dialog(this, R.style.dialog);
            LayoutInflater inflater = LayoutInflater.from(this);
            final View otherView = inflater.inflate(R.layout.other_layout, null);
            otherView.findViewById(R.id.led2).setOnClickListener(this);
            otherView.findViewById(R.id.alarm).setOnClickListener(this);
            otherView.findViewById(R.id.aid).setOnClickListener(this);
            otherView.findViewById(R.id.help).setOnClickListener(this);
            otherView.findViewById(R.id.ballroom).setOnClickListener(this);
            otherView.findViewById(R.id.love).setOnClickListener(this);
            otherDialog.setContentView(otherView);
            otherDialog.setCancelable(true);
            otherDialog.setCanceledOnTouchOutside(false);
            otherDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    otherBg.setVisibility(View.GONE);
                }
            });

            otherDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    // The width is read in onShow because the content has been measured by then.
                    // The content starts one full width to the left and slides to 0 with an
                    // overshoot, taking 1000 ms, the last duration set.
                    final View contentView = otherView.findViewById(R.id.content);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "translationX",
                            -contentView.getWidth(), 0);
                    animator.setDuration(1200);
                    animator.setInterpolator(new OvershootInterpolator(1.2f));
                    animator.setDuration(1000);
                    AnimatorSet set = new AnimatorSet();
                    set.play(animator);
                    contentView.setTranslationX(-contentView.getWidth());
                    set.start();
                }
            });
            Window dialogWindow = otherDialog.getWindow();


            WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            // Sizes the dialog window to the full display.
            dialogWindow.setLayout(windowManager.getDefaultDisplay().getWidth(),
                    windowManager.getDefaultDisplay().getHeight());

            dialogWindow.setWindowAnimations(R.style.dialog_anim);
            otherDialog.show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the LED layout whenever the activity is no longer visible.
        ledLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Releases the camera after the default back handling, so another app can use it.
        super.onBackPressed();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While AppPrefs wants the play dialog, Back shows it instead. Returning true consumes the
        // key, so the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && AppPrefs.shouldShowPlayDialog(this)) {
            showPlayDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showPlayDialog() {
        // Records the showing first, so AppPrefs can decide on later Back presses.
        AppPrefs.onPlayDialogShown(this);
    	
        final Dialog playDialog = new Dialog(this, R.style.dialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.play_dialog_layout, null);
        v.findViewById(R.id.dislike).setOnClickListener(this);
        v.findViewById(R.id.rating).setOnClickListener(this);
        v.findViewById(R.id.rating).setTag(playDialog);
        v.findViewById(R.id.head).setOnClickListener(this);

        // Scale from 0.8 to 1.2 on both axes, pivoting on the view's top-left corner; it repeats
        // forever, reversing every 1000 ms.
        final ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.2f, 0.8f, 1.2f, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);

        playDialog.setContentView(v);
        // The dialog can only be closed through its buttons, not by Back or an outside touch.
        playDialog.setCancelable(false);
        playDialog.setCanceledOnTouchOutside(false);
        playDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                scaleAnimation.cancel();

            }
        });
        Window dialogWindow = playDialog.getWindow();
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        dialogWindow.setLayout(windowManager.getDefaultDisplay().getWidth(),
                windowManager.getDefaultDisplay().getHeight());
        dialogWindow.setWindowAnimations(R.style.dialog_anim);
        playDialog.show();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
      
    }

    @Override
    protected void onDestroy() {
    	// The receiver is unregistered before anything else, matching its registration in
    	// initState.
    	unregisterReceiver(closeReceiver);
        super.onDestroy();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
        // Removes any queued blink step and session poll so they cannot run after the activity is
        // destroyed.
        handler.removeCallbacks(sosRunnable);
        sosHandler.removeMessages(1000);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onPause removed the blink step, so after a restart with the switch on, the light and the
        // loop are started again 500 ms later.
        if (onOffButton.isSelected()) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    turnOnLed();
                    scheduleSos();
                }
            }, 500);

        }
    }

    @Override
    protected void onResume() {
    	// AppSession's beforeResume and afterResume calls wrap super.onResume.
    	AppSession.getInstance(getApplicationContext()).beforeResume();
    	getWindow().getDecorView().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// One second after resuming, a full-size layout is added to the decor view and
				// AppSession's view is placed bottom-centered in it. Its bottom margin is the gap
				// between display and decor heights; for example, 1920 minus 1800 gives 120 px. The
				// layout that held the view on an earlier resume, of this or an older main screen,
				// is removed first. A failure to add the view is ignored.
				int screenHeight = getWindowManager().getDefaultDisplay()
						.getHeight();
				int decorViewHeight = getWindow().getDecorView().getHeight();

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				params.bottomMargin = Math.abs(screenHeight - decorViewHeight);
				
				View sessionView = AppSession.getInstance(getApplicationContext()).getView();
				if (sessionView != null && sessionView.getParent() != null) {
					ViewGroup oldLayout = (ViewGroup) sessionView.getParent();
					oldLayout.removeView(sessionView);
					((ViewGroup) oldLayout.getParent()).removeView(oldLayout);
				}
				RelativeLayout layout = new RelativeLayout(MainActivity.this);
				((ViewGroup)MainActivity.this.getWindow().getDecorView()).addView(layout, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
                    try {
                        layout.addView(AppSession.getInstance(getApplicationContext())
                                .getView(), params);
                    }catch (Exception e){

                    }
				
			}
		}, 1000);
        super.onResume();
        AppSession.getInstance(getApplicationContext()).afterResume();
    }

    @Override
    protected void onPause() {
    	// Pausing stops blinking and hides the LED layout; onRestart restores blinking.
    	AppSession.getInstance(getApplicationContext()).pause();
        super.onPause();
        ledLayout.setVisibility(View.GONE);
        handler.removeCallbacks(sosRunnable);
        if (pausedFlag) {

        } else {

        }
    }

}
