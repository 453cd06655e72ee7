package com.brasavel.capsule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brasavel.watchservice.WatchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test (Surefire's includes skip its name): starts the app under Robolectric.
 *   mvn -q test -Dtest=RunApp
 * Starts the watch-service stand-in, points the app's service address at it, launches the
 * manifest's launcher activity, lets the splash run, prints the visible texts and writes
 * target/screenshots/app.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        WatchService service = TestSupport.startService();
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        File png = new File(System.getProperty("screenshot", "target/screenshots/app.png"));
        Screens.capture(activity, png);
        System.out.println("== launched " + cls.getName() + " against the watch service at " + service.url());
        for (String text : Screens.visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("  text: " + text);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
        service.stop();
    }
}
