// Stands in for the GeekBean Android library class GB_SecurityUtils.
package com.geekbean.android.utils;

import com.geekbean.android.options.GB_Alignment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GB_SecurityUtils {

    /** MD5 of the UTF-8 bytes, as upper-case hex. */
    public static String MD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Replaces count characters with '*', placed in the middle: 13812345678, 6 -> 13******678. */
    public static String getMaskString(String str, int count, GB_Alignment alignment) {
        if (str == null) {
            return "";
        }
        int n = Math.min(count, str.length());
        int start = (str.length() - n) / 2;
        StringBuilder sb = new StringBuilder(str.substring(0, start));
        for (int i = 0; i < n; i++) {
            sb.append('*');
        }
        return sb.append(str.substring(start + n)).toString();
    }
}
