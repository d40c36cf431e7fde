/*
 * Shows a full-brightness screen that blinks a text view on and off and lets the user change the
 * blink rate and the text's size. onCreate keeps the screen on, sets brightness to maximum, wires
 * the views and starts blinkRunnable. That runnable toggles the text and reposts itself every
 * interval milliseconds until onDestroy removes it. The seek bar and the speed buttons write
 * interval. The size buttons resize the text once per press, or repeatedly through repeatRunnable
 * while held. A tap elsewhere flips the touch view's visibility.
 */
package com.jaltezo.flashlight;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fortysix.sos.flashlight.R;

public class HelpActivity extends Activity implements View.OnClickListener {
    private ImageView cutButton;
    private ImageView addButton;
    private TextView textView = null;
    private float density = 0;
    private View touchView;
    private Handler handler = new Handler();
    private int maxInterval = 1000;
    private int minInterval = 100;
    /**
     * Blink period in milliseconds, kept between minInterval and maxInterval; it starts at the
     * slowest setting, 1000.
     */
    private int interval = maxInterval;
    private int touchMode = 0; // 触摸是缩小还是扩大 0-表示缩小, 1-表示扩大
    private long pressStartTime = 0; //按下时间
    private boolean longPressActive = false; //是否处于长按状态
    private int screenWidth;
    private int screenHeight;
    private SeekBar seekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.screenBrightness = 1.0f;
        getWindow().setAttributes(attr);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        density = dm.density;
        setContentView(R.layout.help_layout);
        textView = (TextView) findViewById(R.id.text);
        cutButton = (ImageView) findViewById(R.id.text_cut_btn);
        addButton = (ImageView) findViewById(R.id.text_add_btn);
        findViewById(R.id.add_btn).setOnClickListener(this);
        findViewById(R.id.cut_btn).setOnClickListener(this);
        // touchListener casts these tags to Integer, so they must stay int values.
        cutButton.setTag(0);
        addButton.setTag(1);
        cutButton.setOnTouchListener(touchListener);
        addButton.setOnTouchListener(touchListener);
        touchView = findViewById(R.id.touch_view);
        WindowManager manager = getWindowManager();
        screenWidth = manager.getDefaultDisplay().getWidth();
        screenHeight = manager.getDefaultDisplay().getHeight();
        handler.postDelayed(blinkRunnable, interval);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // The range equals the gap between the interval bounds, so every progress maps to a valid
        // interval.
        seekBar.setMax(maxInterval - minInterval);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress maps inversely to the period: 0 gives 1000 ms, 450 gives 550 ms, 900
                // gives 100 ms.
                interval = maxInterval - progress;
            }
        });

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Receives touches that no view consumed. Each press flips the seek bar's selected state,
        // used as a toggle flag: the touch view shows while the bar is unselected and is removed
        // while it is selected.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                seekBar.setSelected(!seekBar.isSelected());
                if (!seekBar.isSelected()) {
                    touchView.setVisibility(View.VISIBLE);
                } else {
                    touchView.setVisibility(View.GONE);
                }
                break;
        }
        return true;
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            touchMode = (Integer) v.getTag();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressStartTime = System.currentTimeMillis();
                    if (touchMode == 0) {
                        shrinkText();
                    } else {
                        enlargeText();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The hold time is checked only when move events arrive, so a finger held
                    // perfectly still past 500 ms starts no repeat. Once a repeat starts,
                    // longPressActive keeps later moves from starting a second chain.
                    long duration = System.currentTimeMillis() - pressStartTime;
                    if (duration >= 500 && !longPressActive) {
                        longPressActive = true;
                        handler.postDelayed(repeatRunnable, 0);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Ending or cancelling the touch breaks the repeat chain and resets the press
                    // state for the next touch.
                    pressStartTime = 0;
                    longPressActive = false;
                    handler.removeCallbacks(repeatRunnable);
                    break;
            }

            // Returning true consumes the gesture, so this view keeps getting its move and up
            // events.
            return true;
        }
    };
    /**
     * Repeats the held button's resize every 100 ms, reposting itself until touchListener removes
     * it on release.
     */
    Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (touchMode == 0) {
                shrinkText();
            } else {
                enlargeText();
            }
            handler.postDelayed(repeatRunnable, 100);
        }
    };

    Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            // The selected state is the on/off flag: each run flips it and shows the text when
            // selected, otherwise removes it from the layout with GONE.
            textView.setSelected(!textView.isSelected());
            if (textView.isSelected()) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
            // interval is read on every run, so a seek bar change takes effect from the next
            // blink.
            handler.postDelayed(blinkRunnable, interval);
        }
    };

    /**
     * Grows the text from its current size by 20 dp wide and 10 dp high, but only while the new
     * width stays under the screen width. At density 2, each step adds 40 by 20 pixels. At the
     * limit, the unchanged params are set again.
     */
    private void enlargeText() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        if ((textView.getWidth() + 20 * density) < screenWidth) {
            params.width = (int) (textView.getWidth() + 20 * density);
            params.height = (int) (textView.getHeight() + 10 * density);
        }
        textView.setLayoutParams(params);
    }

    private void shrinkText() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        // Width floor is 150 dp. At density 2, a 340-pixel view would become 300, which is not
        // above 300, so it stays; a 360-pixel view shrinks to 320.
        if ((textView.getWidth() - 20 * density) > 150 * density) {
            params.width = (int) (textView.getWidth() - 20 * density);
            params.height = (int) (textView.getHeight() - 10 * density);
        }
        textView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cut_btn:
                // Setting the progress also fires onProgressChanged, which works out the same
                // interval: 0 gives 1000, and the maximum, 900, gives 100.
                interval = maxInterval;
                seekBar.setProgress(0);
                break;
            case R.id.add_btn:
                interval = minInterval;
                seekBar.setProgress(seekBar.getMax());
                break;
            case R.id.text_cut_btn:
                shrinkText();
                break;
            case R.id.text_add_btn:
                enlargeText();
                break;
        }
    }

    public void Back(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the self-reposting blink chain so it stops once the activity is destroyed.
        handler.removeCallbacks(blinkRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
