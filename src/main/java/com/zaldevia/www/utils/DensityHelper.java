/*
 * Converts dp to pixels for the given context by delegating to GB_DeviceUtils.dp2px.
 */
package com.zaldevia.www.utils;

import android.content.Context;

import com.geekbean.android.utils.GB_DeviceUtils;

public class DensityHelper {
    /** dip 转像素 */
    public static int dip2px(Context context, float dpValue) {
        return GB_DeviceUtils.dp2px(context, dpValue);
    }
}
