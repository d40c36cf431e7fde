/*
 * Marks the app session active on its first resume and finishes itself on any later resume. When
 * destroyed, it sends a toggle of true through LightDetectService's notification toolbar manager.
 */
package com.jaltezo.flashlight;

import android.app.Activity;
import android.os.Bundle;

import ads.core.AppSession;

public class EmptyActivity extends Activity {

	boolean resumedOnce = false ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		if(resumedOnce)
		{
			finish() ;
		}else{
			AppSession.getInstance(getApplicationContext()).setActive(true) ;
			resumedOnce = true ;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LightDetectService.NotificationToolbarManager.sendAssistiveTouchToggle(getApplicationContext(), true);
	}


	
}
