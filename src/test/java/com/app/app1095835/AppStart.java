package com.app.app1095835;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start: runs the app in its host (Robolectric) against the stub server serving stubs/data,
 * from AppsBuilderMain through the splash to the first screen, then prints the texts on screen
 * with the drawer menu open and saves a screenshot to target/app-start.png. Not part of the default test run:
 * mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Serves stubs/data itself rather than a temporary copy, so the screenshot shows the
        // shipped data.
        StubServer server = new StubServer(8089, new File("stubs/data")).start();
        try {
            final AppsBuilderFragmentActivityFixed first = AppTestSupport.launchToFirstScreen();
            AppTestSupport.waitFor("the first category's content", new Callable<Boolean>() {
                public Boolean call() {
                    View list = first.findViewById(R.id.list);
                    return list != null && list.isShown();
                }
            });
            // Opens the drawer menu as a swipe would, so the screen shows the categories too.
            first.mDrawerLayout.openDrawer(first.mDrawerSlider);
            // Advances the main looper by a second so the drawer has finished opening before it is
            // drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View decor = first.getWindow().getDecorView();
            // The bitmap is the size of the window. Native graphics mode makes drawing onto it
            // produce actual pixels.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/app-start.png");
            FileOutputStream out = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The target folder must already exist, as it does after a Maven build.
            out.close();
            System.out.println("Screen of " + first.getClass().getSimpleName() + ":");
            for (String text : AppTestSupport.texts(first.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            // Stopping in finally frees port 8089 even when the start fails.
            server.stop();
        }
    }
}
