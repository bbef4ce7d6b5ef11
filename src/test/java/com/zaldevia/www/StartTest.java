/*
 * Checks the app's entry point: Robolectric's application is MyApplication, and the manifest
 * declares exactly one launcher activity for this package. That activity resolves to HomeActivity
 * and, built from the launch intent, shows the app name as its title.
 */
package com.zaldevia.www;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.zaldevia.www.activity.HomeActivity;
import com.zaldevia.www.support.Device;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1's start: the manifest's launcher with its application. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @BeforeClass
    public static void backEnd() {
        Device.server();
    }

    @Test
    public void launcherStartsHomeWithTheApplication() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        // A second launcher entry, or none at all, fails here before the class lookup.
        assertEquals(1, found.size());
        // The class is loaded from the resolved manifest name, so the test follows what the
        // manifest declares.
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        assertEquals(HomeActivity.class, launcher);

        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
        // Lets the home screen's start-up work run for 300 ms before the title is read.
        Device.settle(300);
        TextView title = home.findViewById(R.id.title);
        assertEquals(home.getString(R.string.app_name), title.getText().toString());
    }
}
