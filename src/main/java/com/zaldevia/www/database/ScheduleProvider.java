/*
 * Serves one table through a single content URI. query and insert go to ScheduleDatabase, while
 * delete and update change nothing and report zero rows. getType, query and insert first check the
 * URI and throw for any other one.
 */
package com.zaldevia.www.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * 运动记录的 ContentProvider：ScheduleContract.RunningCyclingRecord.CONTENT_URI 对应
 * ScheduleDatabase 的 running_cycling_record 表。
 */
public class ScheduleProvider extends ContentProvider {
    private static final String TABLE = ScheduleDatabase.Tables.RUNNING_CYCLING_RECORD;
    private ScheduleDatabase database;

    @Override
    public boolean onCreate() {
        database = new ScheduleDatabase(getContext());
        return true;
    }

    private static void check(Uri uri) {
        // Only an exact match is accepted, so a URI with a row id appended is rejected too.
        if (!ScheduleContract.RunningCyclingRecord.CONTENT_URI.equals(uri)) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        check(uri);
        return "vnd.android.cursor.dir/vnd.zaldevia.running_cycling_record";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        check(uri);
        Cursor cursor = database.getReadableDatabase().query(TABLE, projection, selection, selectionArgs,
                null, null, sortOrder);
        // Registering the URI means the returned cursor is notified when insert changes the table.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        check(uri);
        // insertOrThrow throws on failure instead of returning -1, so the notification and the id
        // URI are reached only for a real new row.
        long id = database.getWritableDatabase().insertOrThrow(TABLE, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    /** 记录只增不删 */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /** 记录不修改 */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
