/*
 * Runs in the background, counting steps from accelerometer magnitude with a high/low threshold
 * and timing the last ten steps for pace. Every step, settings reload or reset passes through
 * update. update recomputes distance, speed and calories from steps, pace and the stored step
 * length and weight, then pushes all five values to the one registered callback. onCreate marks
 * the service as running in preferences, and onDestroy clears the mark.
 */
package com.zaldevia.www.pedometer;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;

/**
 * 后台计步服务：用加速度传感器识别步伐，按配置的步长和体重算出配速、里程、速度和卡路里，
 * 通过 ICallback 通知绑定的页面。
 */
public class StepService extends Service implements SensorEventListener {

    /** 计步数据的回调，里程为公里，速度为公里/小时，配速为步/分钟 */
    public interface ICallback {
        void stepsChanged(int value);

        void paceChanged(int value);

        void distanceChanged(float value);

        void speedChanged(float value);

        void caloriesChanged(float value);
    }

    public class StepBinder extends Binder {
        public StepService getService() {
            return StepService.this;
        }
    }

    /** 合加速度高于此值记一步，回落到 LOW 以下才能记下一步（m/s²） */
    private static final float HIGH = SensorManager.GRAVITY_EARTH + 2.0f;
    /**
     * Gravity is about 9.81, so a step needs a magnitude over about 11.81 and re-arms only under
     * about 10.31; the gap keeps jitter around one level from counting twice.
     */
    private static final float LOW = SensorManager.GRAVITY_EARTH + 0.5f;
    /** 两步最短间隔，纳秒 */
    private static final long MIN_STEP_NS = 250000000L;
    /** 每公斤体重每公里约消耗的千卡 */
    private static final float CALORIES_PER_KG_KM = 1.036f;
    /** 配速取最近若干步的平均 */
    private static final int PACE_STEPS = 10;

    private final IBinder mBinder = new StepBinder();
    private PedometerSettings mSettings;
    private SensorManager mSensorManager;
    private ICallback mCallback;

    private float mStepLength;
    private float mBodyWeight;
    private boolean mAbove;
    /**
     * Ring buffer: step k, counting from 0, has its time in slot k % PACE_STEPS.
     */
    private final long[] mStepTimes = new long[PACE_STEPS];

    private int mSteps;
    private int mPace;
    private float mDistance;
    private float mSpeed;
    private float mCalories;

    @Override
    public void onCreate() {
        super.onCreate();
        mSettings = new PedometerSettings(PreferenceManager.getDefaultSharedPreferences(this));
        // Marked before the sensor is registered, so isNewStart is false while the service exists.
        mSettings.saveServiceRunning(true);
        readSettings();
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer nothing is registered, and all values stay zero.
        if (sensor != null) {
            // No Handler is passed, so sensor events, and therefore callbacks, arrive on the main
            // thread.
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onDestroy() {
        mSensorManager.unregisterListener(this);
        mSettings.saveServiceRunning(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void registerCallback(ICallback callback) {
        // Only one callback is kept; a new one replaces the old, and null silences updates.
        mCallback = callback;
    }

    /** 重新读取步长和体重，并把当前数据推送给回调 */
    public void reloadSettings() {
        readSettings();
        update();
    }

    /** 数据清零 */
    public void resetValues() {
        mSteps = 0;
        mPace = 0;
        mAbove = false;
        for (int i = 0; i < PACE_STEPS; i++) {
            mStepTimes[i] = 0;
        }
        // update recomputes distance, speed and calories from the zeroed counts, so they fall to 0
        // as well.
        update();
    }

    private void readSettings() {
        mStepLength = mSettings.getStepLength();
        mBodyWeight = mSettings.getBodyWeight();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0], y = event.values[1], z = event.values[2];
        float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
        if (!mAbove && magnitude > HIGH) {
            // Slot of the previous step; when mSteps is 0 it holds 0 or a stale time, hence the
            // bypass below.
            long last = mStepTimes[(mSteps + PACE_STEPS - 1) % PACE_STEPS];
            // A peak less than 250 ms after the last step leaves mAbove false, so a later sample
            // can still count once the gap is long enough.
            if (mSteps == 0 || event.timestamp - last >= MIN_STEP_NS) {
                mAbove = true;
                onStep(event.timestamp);
            }
        } else if (mAbove && magnitude < LOW) {
            mAbove = false;
        }
    }

    private void onStep(long timestamp) {
        mStepTimes[mSteps % PACE_STEPS] = timestamp;
        mSteps++;
        int counted = Math.min(mSteps, PACE_STEPS);
        // After 12 steps, counted is 10 and slot 2 holds the oldest kept time, that of step 2
        // counting from 0.
        long first = mStepTimes[(mSteps - counted) % PACE_STEPS];
        // A single step gives no interval, and timestamp > first avoids dividing by zero; in both
        // cases pace keeps its old value.
        if (counted > 1 && timestamp > first) {
            // (counted - 1) intervals × 60e9 ns over the elapsed ns gives steps per minute: ten
            // steps 0.5 s apart span 4.5 s, so 9 × 60 / 4.5 = 120.
            mPace = (int) ((counted - 1) * 60000000000L / (timestamp - first));
        }
        update();
    }

    /** 由步数和配速算出里程、速度、卡路里，并通知回调 */
    private void update() {
        // 1000 steps × 70 cm / 100000 = 0.7 km; every step uses the current length, so a reload
        // rescales past distance too.
        mDistance = mSteps * mStepLength / 100000f;
        // Pace × cm × 60 / 100000 gives km/h: 120 × 70 × 60 / 100000 = 5.04.
        mSpeed = mPace * mStepLength * 60 / 100000f;
        // For example, 60 kg × 0.7 km × 1.036 ≈ 43.5 kcal.
        mCalories = mBodyWeight * mDistance * CALORIES_PER_KG_KM;
        if (mCallback != null) {
            mCallback.stepsChanged(mSteps);
            mCallback.paceChanged(mPace);
            mCallback.distanceChanged(mDistance);
            mCallback.speedChanged(mSpeed);
            mCallback.caloriesChanged(mCalories);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
