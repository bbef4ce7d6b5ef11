/*
 * Wraps the given SharedPreferences to read step length and body weight and to read and write
 * whether the step service is running.
 */
package com.zaldevia.www.pedometer;

import android.content.SharedPreferences;

/**
 * 计步器的配置参数，存于默认的 SharedPreferences：步长（厘米）、体重（公斤）与计步服务是否在运行。
 */
public class PedometerSettings {
    private static final String KEY_STEP_LENGTH = "step_length";
    private static final String KEY_BODY_WEIGHT = "body_weight";
    private static final String KEY_SERVICE_RUNNING = "service_running";

    private final SharedPreferences mSettings;

    public PedometerSettings(SharedPreferences settings) {
        mSettings = settings;
    }

    /** 步长，厘米，默认 70 */
    public float getStepLength() {
        return getFloat(KEY_STEP_LENGTH, 70f);
    }

    /** 体重，公斤，默认 60 */
    public float getBodyWeight() {
        return getFloat(KEY_BODY_WEIGHT, 60f);
    }

    /**
     * Values are kept as strings, so they are trimmed and parsed; text such as "abc" fails to
     * parse and returns the default, e.g. 70 for step length.
     */
    private float getFloat(String key, float def) {
        try {
            return Float.parseFloat(mSettings.getString(key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** 上次离开时计步服务是否在运行 */
    public boolean isServiceRunning() {
        return mSettings.getBoolean(KEY_SERVICE_RUNNING, false);
    }

    /** 没有正在进行的计步，即为新的开始 */
    public boolean isNewStart() {
        return !isServiceRunning();
    }

    public void saveServiceRunning(boolean running) {
        // commit writes synchronously, so the flag is on disk before the service goes on starting
        // or stopping.
        mSettings.edit().putBoolean(KEY_SERVICE_RUNNING, running).commit();
    }
}
