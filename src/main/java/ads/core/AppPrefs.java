package ads.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * MainActivity's options, kept in the default shared preferences.
 */
public class AppPrefs {
    private static final String SCREEN_SET_ENABLED = "screen_set_enabled";
    private static final String PLAY_DIALOG_SHOWN = "play_dialog_shown";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The screen-settings option that shows screen_set_btn; on until the popup's checkbox turns it
     * off.
     */
    public static boolean isScreenSetEnabled(Context context) {
        return prefs(context).getBoolean(SCREEN_SET_ENABLED, true);
    }

    public static void setScreenSetEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(SCREEN_SET_ENABLED, enabled).apply();
    }

    /**
     * Back shows the rating prompt until a showing has been recorded by onPlayDialogShown.
     */
    public static boolean shouldShowPlayDialog(Context context) {
        return !prefs(context).getBoolean(PLAY_DIALOG_SHOWN, false);
    }

    public static void onPlayDialogShown(Context context) {
        prefs(context).edit().putBoolean(PLAY_DIALOG_SHOWN, true).apply();
    }
}
