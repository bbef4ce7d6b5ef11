// Stands in for the GeekBean Android library class GB_HttpUtils.
package com.geekbean.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.geekbean.android.GB_GeekBeanStatic;

public class GB_HttpUtils {

    /** Whether the device has a connected network, from Android's ConnectivityManager. */
    public static boolean hasNetwork() {
        ConnectivityManager cm = (ConnectivityManager) GB_GeekBeanStatic.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
