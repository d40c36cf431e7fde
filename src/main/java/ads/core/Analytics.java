package ads.core;

import android.content.Context;

import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports app events to UMGameAgent. The category is the event id; the action, and the label when
 * one is given, go in its attributes under "action" and "label".
 */
public class Analytics {
    private static Analytics instance;
    private Context context;

    /**
     * One instance per process, holding the application context.
     */
    public static Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public void trackEvent(String category, String action) {
        trackEvent(category, action, null);
    }

    public void trackEvent(String category, String action, String label) {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("action", action);
        if (label != null) {
            attributes.put("label", label);
        }
        UMGameAgent.onEvent(context, category, attributes);
    }
}
