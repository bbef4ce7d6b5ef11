// Stands in for the GeekBean Android library class GB_AlertUtils.
package com.geekbean.android.utils;

import android.widget.Toast;

import com.geekbean.android.GB_GeekBeanStatic;

public class GB_AlertUtils {

    /** Shows the message as a short toast in the application context. */
    public static void alertMsgInContext(String msg) {
        Toast.makeText(GB_GeekBeanStatic.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
