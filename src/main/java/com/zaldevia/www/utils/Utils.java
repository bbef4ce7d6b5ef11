/*
 * Reads application meta-data from the manifest, and detects two vendor systems from build strings
 * or hidden system properties. Every failure ends in null or an empty string instead of an
 * exception.
 */
package com.zaldevia.www.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.lang.reflect.Method;

public class Utils {

    /** 读取清单中 application 下的 meta-data，没有时返回 null */
    public static String getMetaValue(Context context, String metaKey) {
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (metaData != null && metaData.get(metaKey) != null) {
                // Values that are not strings, such as integers, are converted with
                // String.valueOf, so an integer comes back as its decimal text.
                return String.valueOf(metaData.get(metaKey));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** 小米系统：有 MIUI 的版本属性 */
    public static boolean isMIUI() {
        return getSystemProperty("ro.miui.ui.version.name").length() > 0;
    }

    /** 魅族系统：版本号中含 Flyme */
    public static boolean isFlyme() {
        String display = Build.DISPLAY != null ? Build.DISPLAY : "";
        return display.toLowerCase().contains("flyme")
                || getSystemProperty("ro.build.display.id").toLowerCase().contains("flyme");
    }

    private static String getSystemProperty(String key) {
        try {
            // SystemProperties is not public API, so it is reached by reflection. Any lookup or
            // invocation failure, or a null value, yields an empty string, which the callers treat
            // as absent.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, key, "");
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }
}
