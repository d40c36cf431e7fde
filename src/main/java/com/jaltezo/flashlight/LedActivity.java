package com.jaltezo.flashlight;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.fortysix.sos.flashlight.R;

/**
 * Lights the whole display in one colour at full brightness and keeps the screen on.
 */
public class LedActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.screenBrightness = 1.0f;
		getWindow().setAttributes(layoutParams);
		setContentView(R.layout.led_layout);
	}

	/**
	 * Referenced by name from the layout's onClick attribute.
	 */
	public void Back(View v) {
		finish();
	}
}
