/*
 * Runs the app in Robolectric with native graphics, from MainActivity through the splash to the
 * screen after it, and saves each screen as a PNG. launch builds each following screen with next,
 * from the intent the screen before it recorded. save idles the main looper before drawing, so
 * pending layout and posted work have run when the decor view is drawn.
 */
package com.torvatec.timetochurch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric as a phone would, against the server at server_url, and saves a
 * picture of each screen it shows under target/screens/. Not part of the test run:
 * mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Activity splash = next(main.get());
        save(splash, "1-splash");
        // Polls in real time until the splash reports that it is finishing; the loop has no
        // timeout, so it never ends if the splash never finishes.
        while (!splash.isFinishing()) {
            Thread.sleep(50);
        }
        // Pausing and resuming main makes it act again now that the splash is gone, and idling
        // runs what that posts, so main records the login screen as its next start.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        save(next(main.get()), "2-login");
    }

    private static Activity next(Activity from) throws ClassNotFoundException {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        // Resolves the recorded component's class name to an Activity subclass; asSubclass throws
        // ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    private static void save(Activity activity, String name) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws
        // IllegalArgumentException for a zero width or height, so the activity must already be
        // visible, as next makes it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result is ignored because it is false when the directory already exists; a real
        // failure surfaces as FileNotFoundException from the stream below.
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screens/" + name + ".png");
    }
}
