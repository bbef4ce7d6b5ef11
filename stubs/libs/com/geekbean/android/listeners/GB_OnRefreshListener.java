// Stands in for the GeekBean Android library interface GB_OnRefreshListener.
package com.geekbean.android.listeners;

public interface GB_OnRefreshListener {

    void onRefresh();
}
