// Stands in for the GeekBean Android library class GB_FileUtils.
package com.geekbean.android.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.geekbean.android.GB_GeekBeanConfig;
import com.geekbean.android.GB_GeekBeanStatic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GB_FileUtils {

    /** The library's folder for temporary files (made if missing), in the app's cache. */
    public static String getGeekBeanTempPath() {
        Context context = GB_GeekBeanStatic.getContext();
        File base = context == null ? new File(System.getProperty("java.io.tmpdir"))
                : context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(base, "GeekBean/temp");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Writes the bitmap as PNG to path; false when it could not be written. */
    public static boolean writeBitmapToPath(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            GB_GeekBeanConfig.Log("GB_FileUtils: " + e);
            return false;
        }
    }
}
