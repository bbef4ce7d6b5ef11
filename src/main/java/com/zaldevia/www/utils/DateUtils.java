/*
 * Holds two shared formats: minute-precision times for comments and a Chinese-labelled date and
 * time for exercise records.
 */
package com.zaldevia.www.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {
    /** 评论时间 */
    public static final SimpleDateFormat commentFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    /** 运动记录时间 */
    public static final SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
}
