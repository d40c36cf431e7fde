// Stand-in for Umeng game analytics' UMGameAgent: there is no server here. Online parameters are
// read from the device's cache, a SharedPreferences file of this stand-in's own that nothing in the
// app writes ("" when a key is absent); session and event calls go to the log.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class UMGameAgent {
    private static final String TAG = "UMGameAgent";

    private UMGameAgent() {
    }

    public static String getConfigParams(Context context, String key) {
        return context.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE).getString(key, "");
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        Log.i(TAG, "onEvent " + eventId + " " + attributes);
    }
}
