// Stands in for the GeekBean Android library interface GB_OnLoadImageListener.
package com.geekbean.android.listeners;

import android.graphics.Bitmap;

public interface GB_OnLoadImageListener {

    /** bitmap is null when the image could not be loaded; target is the view it was asked for. */
    void GB_loadImageDidFinish(Bitmap bitmap, Object target, int cacheType);
}
