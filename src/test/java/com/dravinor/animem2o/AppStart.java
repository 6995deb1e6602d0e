/*
 * A Robolectric run that starts TestApi's server, launches Launcher, then follows each activity
 * that every screen asks for. Each screen is rendered into a PNG under target/screens/, named by
 * its position and class.
 */
package com.dravinor.animem2o;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dravinor.animem2o.activity.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start (README): the host's part only. Runs the API stand-in, creates the application, starts
 * Launcher, then starts and shows each activity the app asks for, saving each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws IOException {
        TestApi.start();
        File dir = new File("target/screens");
        dir.mkdirs();
        Activity activity = Robolectric.buildActivity(Launcher.class).setup().get();
        // Each pass saves the current screen and then launches whatever it asked for. The loop
        // ends once a screen starts nothing within its wait, leaving activity null.
        for (int screen = 1; activity != null; screen++) {
            Intent next = null;
            // Waits at most 30 rounds of settle(200), about 6 s of real time, for the screen to
            // ask for another activity.
            for (int wait = 0; wait < 30 && next == null; wait++) {
                TestApi.settle(200);
                next = TestApi.nextStarted();
            }
            save(activity, new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"));
            System.out.println("Screen " + screen + ": " + activity.getClass().getName());
            activity = next == null ? null : TestApi.launch(next);
        }
        TestApi.stop();
    }

    private static void save(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A window not yet laid out reports a size of 0, and Bitmap.createBitmap rejects zero
        // dimensions, so 480×800 is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
