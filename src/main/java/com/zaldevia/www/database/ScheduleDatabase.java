/*
 * SQLiteOpenHelper that opens the local database file and creates its single record table from the
 * ScheduleContract column names. SQLiteOpenHelper calls onCreate only when the file does not exist
 * yet, and calls onUpgrade when the stored version is below CURRENT_DATABASE_VERSION.
 */
package com.zaldevia.www.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ScheduleDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "yuelian.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases instead of
     * onCreate; onUpgrade has an empty body, so existing tables stay as they are.
     */
    private static final int CURRENT_DATABASE_VERSION = 1;
    private Context context;

    interface Tables {
        String RUNNING_CYCLING_RECORD = "running_cycling_record";
    }

    public ScheduleDatabase(Context context) {
        super(context, DATABASE_NAME, null, CURRENT_DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // record_id is an autoincrementing integer key. Duration, mileage, calories, speed and
        // step are stored as TEXT, while time and selected type are INTEGER, matching the String,
        // long and int fields of RunningRecordBean.
        db.execSQL("CREATE TABLE " + Tables.RUNNING_CYCLING_RECORD + " ("
                + ScheduleContract.RunningCyclingRecordColumns.RECORD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ScheduleContract.RunningCyclingRecordColumns.RECORD_DURATION + " TEXT,"
                + ScheduleContract.RunningCyclingRecordColumns.RECORD_MILEAGE + " TEXT,"
                + ScheduleContract.RunningCyclingRecordColumns.RECORD_CALORIES + " TEXT,"
                + ScheduleContract.RunningCyclingRecordColumns.RECORD_SPEED + " TEXT,"
                + ScheduleContract.RunningCyclingRecordColumns.RECORD_STEP + " TEXT,"
                + ScheduleContract.RunningCyclingRecordColumns.RECORD_TIME + " INTEGER,"
                + ScheduleContract.RunningCyclingRecordColumns.RECORD_CURRENT_SELECTED_TYPE + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
