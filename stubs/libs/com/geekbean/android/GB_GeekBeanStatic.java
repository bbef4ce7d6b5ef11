// Stands in for the GeekBean Android library class GB_GeekBeanStatic.
package com.geekbean.android;

import android.content.Context;

/** The library's shared state: the application context and whether failures are shown as toasts. */
public class GB_GeekBeanStatic {

    private static Context context;
    private static String packageName;
    private static boolean alert = true;

    /** Sets the library up for the app; every helper that needs a context uses this one. */
    public static void welcomeToGeekBean(String pkg, Context ctx) {
        packageName = pkg;
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        GB_GeekBeanConfig.Log("welcome to GeekBean: " + packageName);
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isAlert() {
        return alert;
    }
}
