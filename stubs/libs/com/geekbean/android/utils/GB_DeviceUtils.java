// Stands in for the GeekBean Android library class GB_DeviceUtils.
package com.geekbean.android.utils;

import android.content.Context;

public class GB_DeviceUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
