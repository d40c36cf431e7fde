/*
 * Sets up the app when its process starts. It runs a background task that does no work, logs an
 * Openapp event, and starts the Facebook SDK and app event logging. It then initializes the
 * session and ad helpers with the application context and starts LightDetectService.
 */
package com.jaltezo.flashlight;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import ads.core.Analytics;
import ads.core.AppSession;

public class FlashLightApp extends Application {
	public static boolean startupDone = true;
	@Override
	public void onCreate() {
		super.onCreate();
		new StartupTask().execute();
		Analytics.getInstance(getApplicationContext()).trackEvent("InApp", "Openapp") ;
		FacebookSdk.sdkInitialize(this.getApplicationContext());
		AppEventsLogger.activateApp(this);
		AppSession.getInstance(getApplicationContext()).init();
		AdHelper.getInstance(this.getApplicationContext()).init();
		startService(new Intent(this, LightDetectService.class));
	}
	
	
	class StartupTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		
	}
}
