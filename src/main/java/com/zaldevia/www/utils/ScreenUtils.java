/*
 * Returns the screen width in pixels by delegating to GB_DeviceUtils.getScreenWidth.
 */
package com.zaldevia.www.utils;

import android.content.Context;

import com.geekbean.android.utils.GB_DeviceUtils;

public class ScreenUtils {
    /** 屏幕宽度（像素） */
    public static int getScreenWidth(Context context) {
        return GB_DeviceUtils.getScreenWidth(context);
    }
}
