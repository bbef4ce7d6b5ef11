/*
 * Defines the content URI and column names for the running and cycling record table;
 * ScheduleDatabase.onCreate builds its table from these column names.
 */
package com.zaldevia.www.database;

import android.net.Uri;

public class ScheduleContract {
    public static final String CONTENT_AUTHORITY = "com.zaldevia.www";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    private static final String PATH_RUNNING_CYCLING_RECORD = "running_cycling_record";

    public interface RunningCyclingRecordColumns {
        String RECORD_ID = "record_id"; //记录id
        String RECORD_DURATION = "record_duration"; //记录时长
        String RECORD_MILEAGE = "record_mileage"; //记录里程
        String RECORD_CALORIES = "record_calories"; //记录消耗
        String RECORD_SPEED = "record_speed"; //记录秒速
        String RECORD_STEP = "record_step"; //步数
        String RECORD_TIME = "record_time"; //记录时间年月日
        String RECORD_CURRENT_SELECTED_TYPE = "record_current_selected_type"; //当前模式
    }

    public static class RunningCyclingRecord {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_RUNNING_CYCLING_RECORD).build();

        /**
         * Takes no id and returns the same constant, so every caller gets the table-level URI.
         */
        public static Uri buildRunningCyclingRecordUri() {
            return CONTENT_URI;
        }
    }
}
