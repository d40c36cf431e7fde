/*
 * Hands the activation request to the system's device-admin screen, naming AdminReceiver as the
 * component, then closes itself.
 */
package com.jaltezo.flashlight;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

/**
 * Asks the system to activate AdminReceiver, then finishes.
 */
public class EnableAdmin extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, AdminReceiver.class));
		startActivity(intent);
		// Finishing right after startActivity leaves only the system screen showing; its result is
		// never received.
		finish();
	}
}
