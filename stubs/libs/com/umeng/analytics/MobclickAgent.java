// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent: logs each call (android.util.Log)
// instead of sending it to Umeng.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "onEvent " + eventId + " channel=" + AnalyticsConfig.getChannel());
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getName());
    }

    public static void updateOnlineConfig(Context context) {
        Log.i(TAG, "updateOnlineConfig " + context.getPackageName());
    }
}
