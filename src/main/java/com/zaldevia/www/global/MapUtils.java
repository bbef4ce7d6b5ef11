/*
 * Computes the great-circle distance between two coordinates and formats it in kilometres.
 */
package com.zaldevia.www.global;

import java.util.Locale;

/**
 * 地图工具
 */
public class MapUtils {

    private static final double EARTH_RADIUS = 6378.137; // 地球半径（km）

    /**
     * 两点间的球面距离，单位 km，保留两位小数（调用处加 "km"）
     */
    public static String getDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        // Haversine formula: points one degree of latitude apart give s ≈ 0.017453 rad, and times
        // the radius that is ≈ 111.32 km.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        // Locale.US keeps the decimal separator a dot whatever the device locale.
        return String.format(Locale.US, "%.2f", s * EARTH_RADIUS);
    }
}
