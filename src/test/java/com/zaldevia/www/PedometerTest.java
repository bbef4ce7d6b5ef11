/*
 * Robolectric tests for the pedometer screens and the step service behind them. A run opened from
 * the home menu is counted from simulated accelerometer events, tracked from simulated GPS fixes,
 * paused, stopped and saved through the content provider, then listed in the history. Other tests
 * drive StepService's step detection and figures directly and check the chronometer text parser.
 * @Before gives every test an accelerometer and an enabled GPS provider, and the helpers share the
 * sensor clock sensorNs, so read and walk must be called in time order within a test. Views change
 * through posted work, so every assertion follows an idle, settle or waitFor of the main looper.
 */
package com.zaldevia.www;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.zaldevia.www.activity.HomeActivity;
import com.zaldevia.www.database.ScheduleContract;
import com.zaldevia.www.pedometer.StepService;
import com.zaldevia.www.support.Device;
import com.zaldevia.www.utils.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 29 and 30: the pedometer run saved to the provider, and its history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PedometerTest {

    private Application app;
    private Sensor accelerometer;
    /**
     * Timestamp in nanoseconds of the next simulated sensor event. read never moves it; only the
     * tests and walk do, so readings sent together share one instant. JUnit makes a new instance
     * for each test, so each test starts again at one second.
     */
    private long sensorNs = 1_000_000_000L;

    @BeforeClass
    public static void backEnd() {
        // Starts the stub back end once for the JVM; later test classes calling this get the same
        // server.
        Device.server();
    }

    /** The device: services bind for real, an accelerometer, a GPS fix. */
    @Before
    public void device() {
        // Set before any activity or service is built, and cleared again in unbindNoMore so the
        // setting does not carry into other test classes in the same JVM.
        System.setProperty("robolectric.bindRealServices", "true");
        app = RuntimeEnvironment.getApplication();
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Registering the sensor with the shadow SensorManager makes
        // getDefaultSensor(TYPE_ACCELEROMETER) return it, so the app's listener registration finds
        // a sensor to listen to.
        shadowOf(sensors()).addSensor(accelerometer);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void unbindNoMore() {
        System.clearProperty("robolectric.bindRealServices");
    }

    private SensorManager sensors() {
        return (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Delivers one GPS location, accurate to 5 m and stamped with the current wall time, to the
     * location listeners the app has registered.
     */
    private void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5f);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /** Steps: readings above and below gravity, half a second apart. */
    private void walk(int steps) {
        // The high reading's vector length is about 12.85 (sqrt(9 + 156.25)) and the rest
        // reading's about 9.81. With 250 ms after each reading, one step takes 500 ms of sensor
        // time, which is 120 steps a minute.
        for (int i = 0; i < steps; i++) {
            read(0f, 3f, 12.5f);
            sensorNs += 250_000_000L;
            read(0f, 0.5f, 9.8f);
            sensorNs += 250_000_000L;
        }
        // Sensor events reach listeners at once, but work the app posts to the main thread only
        // runs here, before callers read the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void read(float x, float y, float z) {
        // Builds one event stamped with the current sensorNs; the values are x, y and z in m/s².
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, y, z}).setTimestamp(sensorNs).build());
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock by the given time and runs every task that falls due,
        // which is what moves the chronometer; walk never moves this clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Covers the whole run: home menu, countdown, 100 steps, a pause, a stop that saves one
     * record, and a second run that must start a new track.
     */
    @Test
    public void runFromTheMenuIsCountedTrackedAndSaved() throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Gives the home screen's start-up work time to land before the menu is clicked.
        Device.settle(300);
        home.findViewById(R.id.layMenuPedometerLine).performClick();
        idleFor(1000);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PedometerActivity.class.getName(), next.getComponent().getClassName());
        // Built from the started intent, so PedometerActivity sees whatever extras the home screen
        // put in it.
        ActivityController<PedometerActivity> controller = Robolectric.buildActivity(PedometerActivity.class, next).setup();
        PedometerActivity ped = controller.get();
        BaiduMap map = ((MapView) ped.findViewById(R.id.bmapView)).getMap();

        // The fix comes before the start so the map can centre on it; 39.9 is checked as the map
        // target, at zoom 18, right after the countdown.
        fix(39.9, 116.4);
        ped.findViewById(R.id.pedometer_main_activity_rl_running_container).performClick();
        countdown(ped);
        assertEquals("行走/跑步", text(ped, R.id.pedometer_main_activity_tv_top_bar_title_name));
        assertEquals(39.9, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(18f, map.getMapStatus().zoom, 0f);

        walk(100);
        assertEquals("100", text(ped, R.id.running_record_activity_tv_total_step_value));
        // Worked through figuresFollowStepLengthAndBodyWeight, where step length 100 gives 0.02
        // for 20 steps and speed 7.2. Here 0.07 for 100 steps means 0.7 per step, and speed is 7.2
        // × 0.7 = 5.04.
        assertEquals("0.07", text(ped, R.id.running_record_activity_tv_distance_value));
        assertEquals("5.04", text(ped, R.id.running_record_activity_tv_speed_value));
        assertEquals("4", text(ped, R.id.running_record_activity_tv_total_colories_value));
        fix(39.901, 116.401);
        // This is 30.5 s of looper time, which the Chronometer shows truncated as 00:30; the new
        // fix also moves the map's location data and target.
        idleFor(30_500);
        assertEquals(39.901, map.getLocationData().latitude, 1e-9);
        assertEquals(116.401, map.getMapStatus().target.longitude, 1e-9);

        Chronometer chrono = ped.findViewById(R.id.running_record_activity_chronometer_value);
        // The continue/pause button first pauses the run: its label turns to 继续 and the
        // chronometer holds 00:30 through ten more seconds.
        ped.findViewById(R.id.running_record_rl_continue).performClick();
        assertEquals("继续", text(ped, R.id.running_record_activity_tv_start_pause_name));
        assertEquals("00:30", chrono.getText().toString());
        idleFor(10_000);
        assertEquals("00:30", chrono.getText().toString());
        // Resuming adds only the 5.5 s that follow, giving 00:35, so the paused ten seconds are
        // not counted.
        ped.findViewById(R.id.running_record_rl_continue).performClick();
        idleFor(5_500);
        assertEquals("00:35", chrono.getText().toString());
        assertEquals("暂停", text(ped, R.id.running_record_activity_tv_start_pause_name));

        // The running_record_rl_pause button asks for confirmation; 确定 in the dialog ends the run
        // and opens the summary.
        ped.findViewById(R.id.running_record_rl_pause).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        Device.settle(100);
        Intent stop = shadowOf(ped).getNextStartedActivity();
        Activity summary = Robolectric.buildActivity(StopRecordActivity.class, stop).setup().get();
        // The track travels as the latLngPointList extra of the summary intent.
        assertEquals(5, ((java.util.List<?>) stop.getSerializableExtra("latLngPointList")).size());
        assertEquals("跑步总结", text(summary, R.id.stop_record_title));
        assertEquals("100", text(summary, R.id.stop_record_step));
        assertEquals("0.07", text(summary, R.id.stop_record_distance));
        assertEquals("5.04", text(summary, R.id.stop_record_speed));
        assertEquals("4", text(summary, R.id.stop_record_calories));
        assertEquals("00:35", text(summary, R.id.stop_record_duration));

        // Exactly one row is saved. Its fields are kept as the same display strings the summary
        // shows, record_time equals the startTime extra, and record_current_selected_type is 1.
        try (Cursor c = records()) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getCount());
            assertEquals("100", c.getString(c.getColumnIndex("record_step")));
            assertEquals("0.07", c.getString(c.getColumnIndex("record_mileage")));
            assertEquals("5.04", c.getString(c.getColumnIndex("record_speed")));
            assertEquals("4", c.getString(c.getColumnIndex("record_calories")));
            assertEquals("00:35", c.getString(c.getColumnIndex("record_duration")));
            assertEquals(stop.getLongExtra("startTime", 0), c.getLong(c.getColumnIndex("record_time")));
            assertEquals(1, c.getInt(c.getColumnIndex("record_current_selected_type")));
        }
        // After saving, the screen is back to its start state: step count 0 and the start button
        // shown.
        assertEquals("0", text(ped, R.id.running_record_activity_tv_total_step_value));
        assertEquals(View.VISIBLE, ped.findViewById(R.id.pedometer_main_activity_start_button_layout).getVisibility());

        // back from the summary, a second run elsewhere counts down again and keeps a track of its own
        controller.pause().resume();
        // A fix far from the first run's points, so the second track's first point can be told
        // apart from them.
        fix(39.95, 116.45);
        ped.findViewById(R.id.pedometer_main_activity_rl_start_container).performClick();
        assertEquals(View.VISIBLE, ped.findViewById(R.id.pedometer_main_activity_tv_countdown_value).getVisibility());
        // The countdown overlay first shows 3 alone.
        assertEquals(Arrays.asList("3"), Device.texts(ped.findViewById(R.id.pedometer_main_activity_rl_countdown_container)));
        assertTrue(Device.waitFor(() -> ped.findViewById(R.id.pedometer_main_activity_rl_countdown_container).getVisibility() == View.GONE, 6000));
        ped.findViewById(R.id.running_record_rl_pause).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        java.util.List<?> track = (java.util.List<?>) shadowOf(ped).getNextStartedActivity().getSerializableExtra("latLngPointList");
        assertEquals(39.95, ((com.zaldevia.www.entity.LatLngPoint) track.get(0)).latitude, 1e-9);
        // The first summary intent still lists five points, so the second run did not add to the
        // first run's track.
        assertEquals(5, ((java.util.List<?>) stop.getSerializableExtra("latLngPointList")).size());
    }

    /**
     * Stops a run at the first moment the countdown overlay hides, with no extra looper idling;
     * the summary must still open and the step count must stay 0.
     */
    @Test
    public void aRunStoppedAsTheCountdownEndsIsSaved() throws Exception {
        PedometerActivity ped = Robolectric.buildActivity(PedometerActivity.class).setup().get();
        ped.findViewById(R.id.pedometer_main_activity_rl_start_container).performClick();
        View overlay = ped.findViewById(R.id.pedometer_main_activity_rl_countdown_container);
        // only the ticks run, so the stop comes before the step service has connected
        long end = System.currentTimeMillis() + 6000;
        while (overlay.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            // Runs queued main-thread tasks one at a time, and sleeps 20 ms of real time when none
            // is queued so work from other threads can arrive.
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(20); else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        ped.findViewById(R.id.running_record_rl_pause).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertEquals(StopRecordActivity.class.getName(), shadowOf(ped).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", text(ped, R.id.running_record_activity_tv_total_step_value));
    }

    /**
     * A cancelled stop keeps the run and a confirmed one saves it; the history then shows that
     * ride above an older walk inserted straight into the provider.
     */
    @Test
    public void historyListsTheSavedRecordsNewestFirst() throws Exception {
        PedometerActivity ped = Robolectric.buildActivity(PedometerActivity.class).setup().get();
        countdown(ped);
        walk(20);
        idleFor(5_500);
        ped.findViewById(R.id.running_record_rl_pause).performClick();
        // 取消 closes the dialog without saving: no row is written, and the 20 steps stay on screen.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");
        try (Cursor c = records()) {
            assertEquals(0, c.getCount());
        }
        assertEquals("20", text(ped, R.id.running_record_activity_tv_total_step_value));
        ped.findViewById(R.id.running_record_rl_pause).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        long start = shadowOf(ped).getNextStartedActivity().getLongExtra("startTime", 0);
        // an older walk, saved before this ride
        ContentValues older = new ContentValues();
        older.put("record_duration", "12:00");
        older.put("record_mileage", "1.50");
        // Set one day (86,400,000 ms) before the run's start, so this record sorts second.
        older.put("record_time", start - 86_400_000L);
        older.put("record_current_selected_type", 1);
        app.getContentResolver().insert(ScheduleContract.RunningCyclingRecord.CONTENT_URI, older);

        ped.findViewById(R.id.pedometer_main_activity_top_bar_bt_record_time).performClick();
        Intent open = shadowOf(ped).getNextStartedActivity();
        Activity history = Robolectric.buildActivity(HistoryRecordActivity.class, open).setup().get();
        ListView list = history.findViewById(R.id.histroy_record_ll_list);
        // Waits in real time, up to 3 s, for the adapter to hold both rows.
        assertTrue(Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 3000));
        // ListView makes its row views only during layout, so without this render texts() would
        // find no rows.
        Device.png(history.getWindow().getDecorView(), File.createTempFile("history", ".png")); // lays the rows out
        // The ride's 0.01 km is 20 steps at 0.7 each, which is 14 m, and its 00:05 is the 5.5 s
        // walk truncated.
        assertEquals(Arrays.asList("运动记录",
                "骑行 - 0.01公里", "持续时间: 00:05", DateUtils.dateFormater.format(start),
                "步行/跑步 - 1.50公里", "持续时间: 12:00", DateUtils.dateFormater.format(start - 86_400_000L)),
                Device.texts(history.getWindow().getDecorView()));
    }

    /** What the step service last reported: steps, pace, distance, speed, calories. */
    static class Figures implements StepService.ICallback {
        /**
         * Ints are kept as floats; every slot starts at 0, so a figure never reported reads 0.
         */
        float[] last = new float[5];

        public void stepsChanged(int v) { last[0] = v; }
        public void paceChanged(int v) { last[1] = v; }
        public void distanceChanged(float v) { last[2] = v; }
        public void speedChanged(float v) { last[3] = v; }
        public void caloriesChanged(float v) { last[4] = v; }
    }

    private Figures service(StepService service) {
        Figures figures = new Figures();
        // Registered before any reading, so the first step already reaches last.
        service.registerCallback(figures);
        return figures;
    }

    /**
     * Drives StepService's detector directly with hand-picked readings; the vector lengths below
     * are sqrt(x² + y² + z²).
     */
    @Test
    public void stepsAreCountedOncePerPeakAndNotTooClose() {
        Figures f = service(Robolectric.buildService(StepService.class).create().get());
        // sway and a jog of the phone that stay under gravity + 2
        read(0f, 0f, 9.3f); read(0f, 2f, 11.0f); read(0f, 0f, 10.0f);
        // The lengths are 9.3, about 11.18 and 10.0, and none of them counts as a step.
        assertEquals(0f, f.last[0], 0f);
        // one peak over several readings, a dip that stays above gravity + 0.5, another high
        sensorNs += 500_000_000L;
        read(0f, 3f, 12.5f); read(0f, 4f, 13f); read(0f, 0f, 11f); read(0f, 3f, 12.5f);
        assertEquals(1f, f.last[0], 0f);
        // back down and up again within 250 ms: the same step
        sensorNs += 100_000_000L;
        read(0f, 0f, 9.8f); read(0f, 3f, 12.5f);
        assertEquals(1f, f.last[0], 0f);
        // This high comes 400 ms after the counted peak, past the 250 ms, and counts as the second
        // step.
        sensorNs += 300_000_000L;
        read(0f, 3f, 12.5f);
        assertEquals(2f, f.last[0], 0f);
        read(0f, 0f, 9.8f);
        // After a rest reading and 250 ms, walk(8) adds one step per 500 ms, bringing the count to
        // 10.
        sensorNs += 250_000_000L;
        walk(8);
        assertEquals(10f, f.last[0], 0f);
    }

    @Test
    public void figuresFollowStepLengthAndBodyWeight() {
        // Both settings are stored as strings and set before the service is created.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("step_length", "100").putString("body_weight", "80").commit();
        StepService service = Robolectric.buildService(StepService.class).create().get();
        Figures f = service(service);
        walk(20);
        // Step length 100 gives 20 steps a distance of 0.02. Speed 7.2 matches 120 steps a minute
        // of 1 m each, in km/h, and calories are weight × distance × 1.036.
        assertEquals(0.02f, f.last[2], 1e-6f);
        assertEquals(7.2f, f.last[3], 1e-4f);
        assertEquals(80 * 0.02f * 1.036f, f.last[4], 1e-4f);
        // changed settings count from the next bind, which reloads them
        prefs.edit().putString("step_length", "50").putString("body_weight", "40").commit();
        // Reloading reports fresh figures for the 20 steps already counted, without any new
        // reading; halving the step length halves both distance and speed.
        service.reloadSettings();
        assertEquals(0.01f, f.last[2], 1e-6f);
        assertEquals(3.6f, f.last[3], 1e-4f);
        assertEquals(40 * 0.01f * 1.036f, f.last[4], 1e-4f);
    }

    /**
     * Checks convertStrTimeToLong, which turns chronometer text back into a base: elapsedRealtime
     * minus the shown time.
     */
    @Test
    public void chronometerTextTurnsBackIntoItsBase() {
        PedometerActivity ped = Robolectric.buildActivity(PedometerActivity.class).setup().get();
        long now = SystemClock.elapsedRealtime();
        // 05:30 is 330 s, and 1:02:03 is 3600 + 120 + 3 = 3723 s; a single field gives back now
        // itself. now stays valid because Robolectric's clock only moves when the looper is
        // advanced.
        assertEquals(now - 330_000L, ped.convertStrTimeToLong("05:30"));
        assertEquals(now - 3_723_000L, ped.convertStrTimeToLong("1:02:03"));
        assertEquals(now, ped.convertStrTimeToLong("42"));
    }

    /** Starts a run and waits out the 3-2-1 countdown. */
    private static void countdown(Activity ped) {
        // Fails if the overlay's first visible text is not 3, or if the overlay does not hide
        // within 6 s of real time.
        ped.findViewById(R.id.pedometer_main_activity_rl_start_container).performClick();
        View overlay = ped.findViewById(R.id.pedometer_main_activity_rl_countdown_container);
        assertEquals(Arrays.asList("3"), Device.texts(overlay));
        assertTrue(Device.waitFor(() -> overlay.getVisibility() == View.GONE, 6000));
    }

    private Cursor records() {
        // Returns every row and column of the records table; callers close the cursor.
        return app.getContentResolver().query(ScheduleContract.RunningCyclingRecord.CONTENT_URI, null, null, null, null);
    }

    private static void click(View root, String label) {
        // Walks depth first, clicking every TextView whose text equals the label rather than just
        // the first, and ignores visibility. Dialog buttons are TextViews, so this presses 确定 or
        // 取消.
        if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                click(g.getChildAt(i), label);
            }
        }
    }
}
