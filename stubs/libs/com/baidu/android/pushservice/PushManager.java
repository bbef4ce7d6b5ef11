// Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushManager: startWork "binds" the app,
// giving it a channel id and a user id (random, the same for the whole process), and delivers the
// result to the app's receiver (a PushMessageReceiver in the manifest) by a broadcast with ACTION_RECEIVE.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.Random;
import java.util.UUID;

public class PushManager {

    static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    static final String EXTRA_METHOD = "method";
    static final String METHOD_BIND = "method_bind";
    static final String EXTRA_ERROR_CODE = "error_code";
    static final String EXTRA_APP_ID = "appid";
    static final String EXTRA_USER_ID = "user_id";
    static final String EXTRA_CHANNEL_ID = "channel_id";
    static final String EXTRA_REQUEST_ID = "request_id";
    /** the bind's error code when no api key is given */
    static final int ERROR_INVALID_API_KEY = 30602;

    private static final Random RANDOM = new Random();
    private static final String APP_ID = digits(7);
    private static final String USER_ID = digits(18);
    private static final String CHANNEL_ID = digits(19);

    private PushManager() {
    }

    /** Binds the app; the result reaches the app's receiver as onBind(...). */
    public static void startWork(Context context, int loginType, String apiKey) {
        boolean ok = apiKey != null && !apiKey.isEmpty();
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_METHOD, METHOD_BIND);
        intent.putExtra(EXTRA_ERROR_CODE, ok ? 0 : ERROR_INVALID_API_KEY);
        intent.putExtra(EXTRA_APP_ID, APP_ID);
        if (ok) {
            intent.putExtra(EXTRA_USER_ID, USER_ID);
            intent.putExtra(EXTRA_CHANNEL_ID, CHANNEL_ID);
        }
        intent.putExtra(EXTRA_REQUEST_ID, UUID.randomUUID().toString().replace("-", ""));
        context.sendBroadcast(intent);
    }

    private static String digits(int count) {
        StringBuilder sb = new StringBuilder().append(1 + RANDOM.nextInt(9));
        while (sb.length() < count) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
