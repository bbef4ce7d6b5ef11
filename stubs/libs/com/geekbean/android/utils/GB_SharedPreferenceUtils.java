// Stands in for the GeekBean Android library class GB_SharedPreferenceUtils.
package com.geekbean.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.geekbean.android.GB_GeekBeanStatic;

/** Strings kept in the application context's SharedPreferences. */
public class GB_SharedPreferenceUtils {

    private static SharedPreferences prefs() {
        return GB_GeekBeanStatic.getContext().getSharedPreferences("GB_SharedPreference", Context.MODE_PRIVATE);
    }

    public static boolean hasString(String key) {
        return prefs().contains(key);
    }

    public static void setString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public static String getStringForKey(String key) {
        return prefs().getString(key, null);
    }

    public static void removeStringForKey(String key) {
        prefs().edit().remove(key).commit();
    }
}
