/*
 * Shows a full-brightness screen whose top and bottom views swap two colors on a timer while a
 * looping sound plays. The intent's style extra picks the color pair and the sound. A seek bar and
 * two buttons set the swap interval between 100 and 1000 ms, and onDestroy stops both the sound
 * and the timer.
 */
package com.jaltezo.flashlight;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.fortysix.sos.flashlight.R;

import java.io.IOException;

public class AlarmActivity extends Activity implements View.OnClickListener {
	
	private View topView = null ;
	private View bottomView = null ;
	/**
	 * Bounds of the swap interval in milliseconds; the interval starts at the slowest setting.
	 */
	private int maxInterval = 1000 ;
	private int minInterval = 100 ;
	private int currentInterval = maxInterval ;
	private Handler handler = new Handler() ;
	private Button backButton = null ;
	private FrameLayout.LayoutParams buttonLayoutParams = null ;
	private float displayDensity = 0 ;
	private SeekBar seekBar ;
	private MediaPlayer mediaPlayer = null ;
	private int topColor = 0xFF011EFF ;
	private int bottomColor = 0xFFFE0000 ;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.screenBrightness = 1.0f;  
		getWindow().setAttributes(layoutParams); 
		setContentView(R.layout.alarm_layout);
		displayDensity = getResources().getDisplayMetrics().density ;
		topView = findViewById(R.id.top_view) ;
		bottomView = findViewById(R.id.bom_view) ;
		backButton = (Button) findViewById(R.id.back_btn) ;
		handler.postDelayed(blinkTask, currentInterval) ;
		findViewById(R.id.add_btn).setOnClickListener(this) ;
		findViewById(R.id.cut_btn).setOnClickListener(this) ;
		seekBar = (SeekBar) findViewById(R.id.seekbar) ;
		
		// Without a "style" extra, the alarm's colors and sound are used.
		if(getIntent().hasExtra("style"))
		{
			// A style of 1 gives the blue-and-red pair with the alarm sound; any other value gives
			// white-and-red with the aid sound.
			if(getIntent().getIntExtra("style", 1)==1)
			{
				topColor = 0xFF011EFF ;
				bottomColor = 0xFFFE0000 ;
				mediaPlayer = MediaPlayer.create(this, R.raw.alarm) ;
			}else
			{
				topColor = 0xFFffffff ;
				bottomColor = 0xFFff0000 ;
				mediaPlayer = MediaPlayer.create(this, R.raw.aid) ;
			}
			
		}else
		{
			mediaPlayer = MediaPlayer.create(this, R.raw.alarm) ;
		}
		topView.setBackgroundColor(topColor) ;
		bottomView.setBackgroundColor(bottomColor) ;
		
		mediaPlayer.setLooping(true);
			try {
				// create returns a prepared player; stop moves it to the stopped state, where
				// prepare is allowed again before start. If prepare throws IOException, the sound
				// does not play.
				mediaPlayer.stop();
				mediaPlayer.prepare() ;
				mediaPlayer.start() ;
			} catch (IOException e) {
			}
			
		// Progress p maps to an interval of 1000 - p, so the 0..900 range covers 1000 ms down to
		// 100 ms. For example, p = 400 gives 600 ms. A new value takes effect at the next post.
		seekBar.setMax(maxInterval-minInterval);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				currentInterval = maxInterval-progress ;
			}
		});
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			mediaPlayer.stop();
			mediaPlayer.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stops the self-reposting blink loop, which would otherwise keep running on the handler
		// after the activity is gone.
		handler.removeCallbacks(blinkTask) ;
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	// swaps the two colors between the top and bottom views on every tick
	Runnable blinkTask = new Runnable() {
		
		@Override
		public void run() {
			// The selected state serves only as an on/off toggle that decides which view gets
			// which color.
			topView.setSelected(!topView.isSelected());
			
			if(topView.isSelected())
			{
				bottomView.setBackgroundColor(topColor);
				topView.setBackgroundColor(bottomColor);
			}else
			{
				topView.setBackgroundColor(topColor);
				bottomView.setBackgroundColor(bottomColor);
			}
			// Reschedules itself with the current interval, so seek bar changes apply from the
			// next tick.
			handler.postDelayed(blinkTask, currentInterval) ;
		}
	};
	
	public void Back(View v)
	{
		finish() ;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.add_btn:
				// Jumps to the fastest rate and moves the thumb to match. Progress 900 maps back
				// to 100 ms through onProgressChanged, which setProgress also fires.
				currentInterval = minInterval ;
				seekBar.setProgress(seekBar.getMax());
				break;
			case R.id.cut_btn:
				currentInterval = maxInterval ;
				seekBar.setProgress(0);
				break ;
		}
	}
	
	
	
}
