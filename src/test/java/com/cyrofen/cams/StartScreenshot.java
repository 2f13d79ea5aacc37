/*
 * Starts the launcher activity named in the manifest under Robolectric's native graphics on a
 * 360×640dp xhdpi screen while a StandInServer answers its requests, then draws the window to a
 * PNG. The finally block stops the server even when drawing or writing fails.
 */
package com.cyrofen.cams;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * The program's start, as the host does it: the stand-in server runs, the launcher activity from the
 * manifest starts, and the screen is written to target/screenshots/main.png.
 * Run: mvn -B test -Dtest=StartScreenshot
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreenshot {

    @Test
    public void start() throws Exception {
        StandInServer server = StandIn.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The class comes from the launch intent, so the test follows whatever activity the
            // manifest marks as launcher.
            Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
            long settled = System.currentTimeMillis() + 2000;
            // The condition depends on time alone, so the main looper is idled for about two
            // seconds to let answers arrive before drawing.
            StandIn.idleUntil(() -> System.currentTimeMillis() > settled);
            View root = activity.getWindow().getDecorView();
            // Sized to the laid-out decor view, whose size follows from the qualifiers above.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            new File("target/screenshots").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/screenshots/main.png")) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
        }
    }
}
