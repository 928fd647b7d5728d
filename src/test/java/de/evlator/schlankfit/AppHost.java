package de.evlator.schlankfit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import imageserver.ImageServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: the host's part of running the app. Robolectric creates the
 * Application (onCreate) and the launcher activity, and each activity that one starts, while the
 * image stand-in server from stubs/ serves the pictures. On a first start a person taps the
 * tutorial's go button; the host does the same. It writes screenshots of the tutorial and the
 * main screen to target/. Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        HttpServer server = ImageServer.start(ImageServer.PORT, new File("stubs/images"));
        try {
            Activity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
            while (!(activity instanceof MainActivity)) {
                settle();
                if (activity instanceof TutorialActivity && !activity.isFinishing()) {
                    screenshot(activity, "target/tutorial-screen.png");
                    activity.findViewById(R.id.tutorialGoBtn).performClick();
                }
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
                    continue;
                }
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
            }
            settle();
            screenshot(activity, "target/main-screen.png");
            System.out.println("Main screen: target/main-screen.png");
        } finally {
            server.stop(0);
        }
    }

    /** Lets the main thread and the downloads run until nothing is left to do. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }

    private static void screenshot(Activity activity, String path) throws IOException {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
