// Stands in for the GeekBean Android library interface GB_OnNetWorkListener.
package com.geekbean.android.listeners;

import com.geekbean.android.generics.GB_Response;

public interface GB_OnNetWorkListener {

    void GB_requestDidSuccess(GB_Response response, int taskID);

    void GB_requestDidFailed(int taskID);
}
