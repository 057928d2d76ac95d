/*
 * Follows the app's start chain one activity at a time. Each activity is built from the intent its
 * predecessor started, and the loop ends when an activity starts nothing further. Only an activity
 * that is not finishing after setup is kept as the resumed one, so a screen that hands over and
 * finishes is passed over. NATIVE graphics mode makes the decor view draw real pixels into the
 * bitmap.
 */
package com.zalbevik.qrcodebarcode;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part under Robolectric. Starts the manifest's launcher activity with the
 * permissions granted, starts each activity it asks for, lets the main looper run, prints the class of the
 * activity then resumed and saves its window as target/start.png. Run with
 * {@code mvn test -Dtest=Launcher}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting both permissions up front keeps permission requests from stopping the chain.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity resumed = null;
        while (intent != null) {
            // The class comes from the intent's component name; asSubclass throws
            // ClassCastException if that class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity started = Robolectric.buildActivity(type, intent).setup().get();
            if (!started.isFinishing()) {
                resumed = started;
            }
            // Two seconds, on the main looper's clock and in real time for the app's worker threads.
            for (int tick = 0; tick < 20; tick++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            // Returns null once the activity started nothing, which ends the loop.
            intent = shadowOf(started).getNextStartedActivity();
        }
        // If every activity in the chain finished, resumed is still null here.
        System.out.println("Resumed: " + resumed.getClass().getName());
        View window = resumed.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup's layout, in ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
