// Stands in for the GeekBean Android library class GB_Response.
package com.geekbean.android.generics;

/** The text of a server's reply. */
public class GB_Response {

    private final String resultStr;

    public GB_Response(String resultStr) {
        this.resultStr = resultStr;
    }

    public String getResultStr() {
        return resultStr;
    }
}
