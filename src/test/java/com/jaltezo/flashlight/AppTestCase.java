package com.jaltezo.flashlight;

import android.hardware.Camera;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields between the tests of one sandbox, so the process-wide
 * singletons that FlashLightApp fills are cleared after each test, before the next app starts.
 */
public abstract class AppTestCase {

    @After
    public void resetSingletons() throws Exception {
        clear(AdHelper.class, "instance");
        clear(ads.core.AppSession.class, "instance");
        clear(ads.core.Analytics.class, "instance");
        clear(LocalBroadcastManager.class, "mInstance");
        LightDetectService.floatView = null;
    }

    /** The flash mode of the camera that the main screen holds, or null when it holds none. */
    public static String flashMode(MainActivity activity) throws Exception {
        Field field = MainActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(activity);
        return camera == null ? null : camera.getParameters().getFlashMode();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
