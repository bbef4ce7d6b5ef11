/*
 * Test support shared by every test class: one stub back end per JVM whose address goes into
 * system properties, and a fresh start of the tab app. It also holds helpers that run the main
 * looper while sleeping in real time until a condition holds, and readers that take a screen as
 * its visible texts or as a PNG. server() must run before the app is built, which the tests do
 * from @BeforeClass; waitFor and settle are the only waits, and the other helpers only inspect
 * views.
 */
package com.zaldevia.www.support;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.zaldevia.www.MainActivity;
import com.zaldevia.www.utils.RootFragmentControl;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' device: the stub back end on loopback with the address settings pointed at it, the
 * main looper run while the app's background work lands, and what a screen shows (texts, PNG).
 */
public class Device {
    /**
     * Static, so one server serves all test classes in the JVM; null until the first server()
     * call.
     */
    private static StubServer server;

    /** Starts the stub server once and points the app's and the analytics' addresses at it. */
    public static synchronized StubServer server() {
        // synchronized plus the null check start the server only once. The properties are set only
        // after a successful start; a failed start throws IllegalStateException and leaves server
        // null, so a later call tries again.
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("zaldevia.api", server.getBaseUrl());
            System.setProperty("zaldevia.stat", server.getBaseUrl());
        }
        return server;
    }

    /** The tab app as a new process starts it: RootFragmentControl keeps the tab fragments in a static. */
    public static ActivityController<MainActivity> tabApp() {
        try {
            // The static field is looked up by name, so renaming it in RootFragmentControl makes
            // this throw IllegalStateException. Setting it to null drops the cached fragments
            // before MainActivity is built.
            java.lang.reflect.Field cache = RootFragmentControl.class.getDeclaredField("instance");
            cache.setAccessible(true);
            cache.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            // idle() runs only the tasks due at the looper's current time; it does not move the
            // clock, so delayed posts keep waiting.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The real-time sleep lets threads other than the main one finish and post their
                // results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        // One last check after the deadline; with millis 0 the loop still idles and checks once.
        return condition.getAsBoolean();
    }

    /** Runs the main looper for the given time. */
    public static void settle(long millis) {
        // The condition never holds, so this always runs for the full time.
        waitFor(() -> false, millis);
    }

    /** The texts of the shown text views, in drawing order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // An invisible or gone view hides its whole subtree, even if its children are marked
        // visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty or null texts add nothing, so blank labels do not take up positions in the
            // list.
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Lays the view out at a phone's size, draws it and writes it as a PNG. */
    public static File png(View view, File file) throws Exception {
        int width = 720, height = 1280;
        // Fixed 720 × 1280 with EXACTLY specs, so the layout does not depend on the test's screen
        // settings.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A white ground makes the transparent parts of the view come out white.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
