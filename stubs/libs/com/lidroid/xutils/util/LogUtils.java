// Stand-in for xUtils' com.lidroid.xutils.util.LogUtils: logs to android.util.Log, tagged with the caller's class.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    private LogUtils() {
    }

    public static void e(String content, Throwable tr) {
        Log.e(callerTag(), content, tr);
    }

    private static String callerTag() {
        // [0] is callerTag, [1] the LogUtils method, [2] its caller
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String name = caller.getClassName();
        return name.substring(name.lastIndexOf('.') + 1) + "." + caller.getMethodName();
    }
}
