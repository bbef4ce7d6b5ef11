/*
 * Validates mainland mobile numbers with a regular expression; null returns false instead of
 * throwing.
 */
package com.zaldevia.www.utils;

import java.util.regex.Pattern;

public class PhoneUtils {
    /** 大陆手机号：11位，1开头，第二位3-9 */
    private static final Pattern CELL_PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isCellPhone(String phone) {
        return phone != null && CELL_PHONE.matcher(phone).matches();
    }
}
