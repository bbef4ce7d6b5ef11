// Stands in for the GeekBean Android library interface GB_OnNextListener.
package com.geekbean.android.listeners;

public interface GB_OnNextListener {

    void onNext();
}
