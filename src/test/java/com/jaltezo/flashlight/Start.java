package com.jaltezo.flashlight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start on its host, Robolectric: `mvn -B test -Dtest=Start`. Robolectric creates
 * FlashLightApp from the manifest; this gives the device a camera flash, creates the service that
 * the app starts and the launcher activity, runs the main looper, draws the main screen to
 * target/screens/main.png and prints whether the torch is on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestCase {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Robolectric.buildService(LightDetectService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View root = main.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/main.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String flashMode = flashMode(main);
        System.out.println("Torch on: " + Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode);
    }
}
