/*
 * Runs a spinning light show. Two image views rotate back and forth about their centers, and each
 * time the background rotation repeats, both views switch to the next of six preloaded bitmap
 * pairs. A seek bar and two buttons set the rotation period of both animations together, between
 * 500 and 10000 ms. Bitmaps are decoded once in onCreate and dropped in onDestroy along with the
 * animations.
 */
package com.jaltezo.flashlight;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.fortysix.sos.flashlight.R;

public class BallroomActivity extends Activity implements View.OnClickListener {
	
	private ImageView backgroundView = null ;
	private Handler handler = new Handler() ;
	private RotateAnimation backgroundRotation = null ;
	
	private RotateAnimation imageRotation = null ;

	/**
	 * Which of the six bitmap pairs is showing, counted from 1.
	 */
	private int frameIndex = 1 ;
	/**
	 * Rotation period bounds in milliseconds; both animations start at the slowest.
	 */
	private int maxDuration = 10000 ;
	private int minDuration = 500 ;
	private int currentDuration = maxDuration ;
	private ImageView imageView;
	private SeekBar seekBar;
	private Drawable bg1Drawable;
	private Drawable bg2Drawable;
	private Drawable bg3Drawable;
	private Drawable bg4Drawable;
	private Drawable bg5Drawable;
	private Drawable bg6Drawable;
	private Drawable img1Drawable;
	private Drawable img2Drawable;
	private Drawable img3Drawable;
	private Drawable img4Drawable;
	private Drawable img5Drawable;
	private Drawable img6Drawable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.screenBrightness = 1.0f;  
		getWindow().setAttributes(layoutParams); 
		setContentView(R.layout.ballroom_layout);
		// Decodes all twelve bitmaps before any repeat callback can need them.
		loadDrawables();
		backgroundView = (ImageView) findViewById(R.id.view) ;
		imageView = (ImageView) findViewById(R.id.image) ;
		backgroundRotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f) ;
		// INFINITE repeats without end. REVERSE makes each cycle rotate back the way it
		// came, and each repeat fires onAnimationRepeat.
		backgroundRotation.setRepeatCount(Animation.INFINITE);
		backgroundRotation.setRepeatMode(Animation.REVERSE);
		backgroundRotation.setInterpolator(new LinearInterpolator()) ;
		backgroundRotation.setDuration(maxDuration) ;
		
		// Built the same way as the background rotation but with no listener, so only the
		// background's repeats drive the frame changes.
		imageRotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f) ;
		imageRotation.setRepeatCount(Animation.INFINITE);
		imageRotation.setRepeatMode(Animation.REVERSE);
		imageRotation.setInterpolator(new LinearInterpolator()) ;
		imageRotation.setDuration(maxDuration) ;
		
		findViewById(R.id.add_btn).setOnClickListener(this) ;
		findViewById(R.id.cut_btn).setOnClickListener(this) ;
		
		backgroundRotation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				// cycle through the six background/image pairs
				frameIndex++ ;
				// Wraps 6 back to 1. Because frameIndex starts at 1, the first repeat shows pair
				// 2, then pairs 3 to 6, then 1 again. The wrap keeps the value in 1..6, so the
				// default branch is not reached.
				if(frameIndex>6)
				{
					frameIndex = 1 ;
				}
				
				switch (frameIndex) {
				case 1:
					backgroundView.setBackgroundDrawable(bg1Drawable);
					imageView.setBackgroundDrawable(img1Drawable);
					break;
				case 2:
					backgroundView.setBackgroundDrawable(bg2Drawable);
					imageView.setBackgroundDrawable(img2Drawable);
					break;
				case 3:
					backgroundView.setBackgroundDrawable(bg3Drawable);
					imageView.setBackgroundDrawable(img3Drawable);
					break;
				case 4:
					backgroundView.setBackgroundDrawable(bg4Drawable);
					imageView.setBackgroundDrawable(img4Drawable);
					break;
				case 5:
					backgroundView.setBackgroundDrawable(bg5Drawable);
					imageView.setBackgroundDrawable(img5Drawable);
					break;
				case 6:
					backgroundView.setBackgroundDrawable(bg6Drawable);
					imageView.setBackgroundDrawable(img6Drawable);
					break;

				default:
					break;
				}
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
		
		backgroundView.startAnimation(backgroundRotation) ;
		imageView.startAnimation(imageRotation);
		
		seekBar = (SeekBar) findViewById(R.id.seekbar) ;
		// Progress p maps to a period of 10000 - p over the 0..9500 range; for example, p = 9000
		// gives 1000 ms per sweep. The value goes to both animations so their periods stay equal.
		seekBar.setMax(maxDuration-minDuration) ;
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				currentDuration = maxDuration-progress ;
				backgroundRotation.setDuration(currentDuration);
				imageRotation.setDuration(currentDuration);
			}
		}); 
	}
	
	/**
	 * Each BitmapDrawable wraps a bitmap decoded from a resource once, so the repeat callbacks
	 * only swap references.
	 */
	private void loadDrawables(){
		bg1Drawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.ballroom_bg1));
		bg2Drawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.ballroom_bg2));
		bg3Drawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.ballroom_bg3));
		bg4Drawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.ballroom_bg4));
		bg5Drawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.ballroom_bg5));
		bg6Drawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.ballroom_bg6));
		img1Drawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.ballroom_img1));
		img2Drawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.ballroom_img2));
		img3Drawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.ballroom_img3));
		img4Drawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.ballroom_img4));
		img5Drawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.ballroom_img5));
		img6Drawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.ballroom_img6));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears both animations so no further repeat callbacks switch drawables, then drops the
		// references to the twelve bitmaps.
		backgroundView.clearAnimation();
		imageView.clearAnimation();
		bg1Drawable = null;
		bg2Drawable = null;
		bg3Drawable = null;
		bg4Drawable = null;
		bg5Drawable = null;
		bg6Drawable = null;
		img1Drawable = null;
		img2Drawable = null;
		img3Drawable = null;
		img4Drawable = null;
		img5Drawable = null;
		img6Drawable = null;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.add_btn:
				// Picks the fastest period and moves the thumb to the end. The resulting
				// onProgressChanged call is what pushes the new duration into both animations;
				// setting currentDuration alone does not.
				currentDuration = minDuration ;
				seekBar.setProgress(seekBar.getMax());
				break;
			case R.id.cut_btn:
				currentDuration = maxDuration ;
				seekBar.setProgress(0);
				break ;
		}
	}
	
	public void Back(View v)
	{
		finish() ;
	}
	
	
	
}
