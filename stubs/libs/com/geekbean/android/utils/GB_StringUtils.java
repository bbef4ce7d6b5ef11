// Stands in for the GeekBean Android library class GB_StringUtils.
package com.geekbean.android.utils;

public class GB_StringUtils {

    /** Null, empty or only white space. */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /** One or more decimal digits and nothing else. */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("\\d+");
    }
}
