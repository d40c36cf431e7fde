/*
 * Shows a LoveView animation at full screen brightness. When an item in it is clicked, a click
 * sound plays, a hidden button is moved over that item's screen position and the item is removed.
 * An ExplosionField then blows the button apart.
 */
package com.jaltezo.flashlight;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fortysix.sos.flashlight.R;
import com.jaltezo.flashlight.view.ExplosionField;
import com.jaltezo.flashlight.view.LoveView;

public class LoveActivity extends Activity {

    private LoveView loveView = null;
    private ExplosionField explosionField = null;
    private Button animButton = null;
    private SoundPool soundPool;
    private int soundId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake and sets this window's brightness to the maximum value 1 while
        // the screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = 1;
        getWindow().setAttributes(lp);

        setContentView(R.layout.love_alyout);
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);// 第一个参数：同时播放数量
        soundId = soundPool.load(this, R.raw.btnclick, 1); // 把你的声音素材放到res/raw里，第2个参数即为资源文件，第3个为音乐的优先级
        animButton = (Button) findViewById(R.id.anim_btn);
        // Attaches the explosion overlay to this activity, so explode can later animate the button
        // above the layout.
        explosionField = ExplosionField.attach(this);
        loveView = (LoveView) findViewById(R.id.love_view);
        loveView.setViewClick(new LoveView.ViewClickListener() {

            @Override
            public void onViewClick(View v) {
                // Proceeds only while the button is not visible; it stays invisible while it is
                // resized and moved, so it never appears at its old spot.
                if (animButton.getVisibility() != View.VISIBLE) {
                    playClickSound();
                    animButton.setVisibility(View.INVISIBLE);
                    RelativeLayout.LayoutParams rlparams = (RelativeLayout.LayoutParams) animButton
                            .getLayoutParams();
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    int x = location[0];
                    int y = location[1];
                    rlparams.width = v.getWidth();
                    // Height is also taken from the width, so the button is always square; a 120
                    // px wide item gives a 120 by 120 button.
                    rlparams.height = v.getWidth();
                    rlparams.leftMargin = x;
                    rlparams.topMargin = y;
                    animButton.setLayoutParams(rlparams);
                    ((ViewGroup) v.getParent()).removeView(v);
                    // Explodes the repositioned button 100 ms after the click instead of inside
                    // the click callback itself.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            explosionField.explode(animButton);
                        }
                    }, 100);
                }

            }
        });
        loveView.start();

    }

    public void playClickSound() {
        // Plays nothing when there is no pool or no sound id was obtained; otherwise plays the
        // click once at full left and right volume.
        if (soundPool != null && soundId != 0) {
            soundPool.play(soundId, 1, 1, 1, 0, 1);// 第2、3个参数为左右声道，第5个参数为重播次数 -1为一直播放，0为播放1次
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the LoveView animation and releases the sound pool that onCreate started.
        loveView.stop();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    /**
     * Closes this screen; the View parameter matches the click-handler signature.
     */
    public void Back(View view) {
        finish();
    }

}
