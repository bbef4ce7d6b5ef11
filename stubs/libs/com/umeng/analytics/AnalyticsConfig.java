// Stand-in for the Umeng analytics SDK's com.umeng.analytics.AnalyticsConfig: keeps the channel and logs it.
package com.umeng.analytics;

import android.util.Log;

public class AnalyticsConfig {

    private static String channel;

    private AnalyticsConfig() {
    }

    public static void setChannel(String channel) {
        AnalyticsConfig.channel = channel;
        Log.i(MobclickAgent.TAG, "setChannel " + channel);
    }

    static String getChannel() {
        return channel;
    }
}
