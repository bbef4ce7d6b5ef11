// Stand-in for xUtils' com.lidroid.xutils.BitmapUtils: the app only creates it (adapter.BitmapHelp) and
// shows its images with Universal Image Loader, so it has no members of its own.
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {

    public BitmapUtils(Context context) {
    }
}
