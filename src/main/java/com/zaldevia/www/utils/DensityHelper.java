package com.zaldevia.www.utils;

import android.content.Context;

public class DensityHelper {
    /** dip 转像素 */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
