/*
 * A single test meant to be run by hand: it picks the activity from system properties, sets it up
 * against the stub server, waits, then prints the texts it shows and saves a PNG of its window.
 */
package com.zaldevia.www;

import android.app.Activity;
import android.view.View;

import com.zaldevia.www.support.Device;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): boots the app under Robolectric against the stub server, starts
 * the screen named by -Dscreen (HomeActivity by default, or MainActivity, or any activity class),
 * prints the texts it shows and writes target/screen-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @BeforeClass
    public static void backEnd() {
        Device.server();
    }

    @Test
    public void start() throws Exception {
        String name = System.getProperty("screen", "HomeActivity");
        String className = name.contains(".") ? name
                : (name.equals("MainActivity") ? "com.zaldevia.www." : "com.zaldevia.www.activity.") + name;
        Class<? extends Activity> screen;
        try {
            screen = Class.forName(className).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // Short names not found in activity are tried in the base package; a second miss fails
            // the test.
            screen = Class.forName("com.zaldevia.www." + name).asSubclass(Activity.class);
        }
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // Milliseconds from -Dwait, 3000 by default, so replies can arrive before the texts are
        // read.
        Device.settle(Long.getLong("wait", 3000));
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + screen.getSimpleName() + " shows:");
        for (String text : Device.texts(root)) {
            System.out.println(text);
        }
        // Written under -DbuildDir, which is target by default.
        File png = Device.png(root, new File(System.getProperty("buildDir", "target") + "/screen-" + screen.getSimpleName() + ".png"));
        System.out.println("== PNG: " + png.getAbsolutePath());
    }
}
