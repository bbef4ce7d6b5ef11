// Stands in for the GeekBean Android library class GB_GeekBeanConfig.
package com.geekbean.android;

import android.util.Log;

public class GB_GeekBeanConfig {

    public static void Log(String msg) {
        Log.d("GeekBean", msg);
    }
}
