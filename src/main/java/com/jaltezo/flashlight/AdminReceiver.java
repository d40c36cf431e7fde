package com.jaltezo.flashlight;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device admin, whose policy allows AssistiveTouchBoard to lock the screen.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
