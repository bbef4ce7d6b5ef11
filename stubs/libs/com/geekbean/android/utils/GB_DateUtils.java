// Stands in for the GeekBean Android library class GB_DateUtils.
package com.geekbean.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GB_DateUtils {

    /** Formats epoch milliseconds with a SimpleDateFormat pattern. */
    public static String getStringByFormat(String format, long time) {
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date(time));
    }

    /** Parses a date text with the pattern; 0 when it does not parse. */
    public static long getTimeMillisByFormat(String format, String date) {
        try {
            return new SimpleDateFormat(format, Locale.CHINA).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
