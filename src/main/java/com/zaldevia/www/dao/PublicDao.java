/*
 * Holds process-wide mutable state in public static fields: the current activities, a
 * String-to-Long map, a plain Object usable as a shared monitor, Baidu-related identifiers and
 * listener, and the last known locations. Every field starts null or empty until other code
 * assigns it.
 */
package com.zaldevia.www.dao;

import android.location.Location;
import android.support.v4.app.FragmentActivity;

import com.baidu.location.BDLocation;
import com.zaldevia.www.MainActivity;
import com.zaldevia.www.listener.BaiduListener;

import java.util.HashMap;
import java.util.Map;

public class PublicDao {
    public static FragmentActivity fActivity = null;
    public static MainActivity mainactivity = null;
    public static Map<String,Long> codeTimeData = new HashMap<>();
    public static Object baiduSynObj = new Object();
    public static String baiduUserId = null;
    public static String baiduChannelId = null;
    public static BaiduListener baiduListener;

    public static BDLocation bdLocation;

    public static Location location;
}
