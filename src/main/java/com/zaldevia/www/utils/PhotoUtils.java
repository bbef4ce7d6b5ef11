/*
 * Builds the Intents for taking a photo, picking one from the gallery and cropping, and keeps the
 * camera's output file in a static field. A caller stores the target file with
 * setmCurrentPhotoFile, starts doTakePhoto with that file, and later passes the same file to
 * doCropPhoto. Every method that writes to a file first creates the file's parent directories.
 */
package com.zaldevia.www.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 头像：拍照、从图库选图、裁剪的 Intent。
 */
public class PhotoUtils {
    /** 拍照输出的文件，保存在这里以便页面重建后仍能取回 */
    private static File mCurrentPhotoFile;

    public static File getmCurrentPhotoFile() {
        return mCurrentPhotoFile;
    }

    public static void setmCurrentPhotoFile(File file) {
        mCurrentPhotoFile = file;
    }

    /** 以当前时间命名的照片文件名 */
    public static String getPhotoFileName() {
        // The quoted IMG is literal text. Names only differ by the second, so two calls within one
        // second give the same name.
        SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.CHINA);
        return format.format(new Date()) + ".jpg";
    }

    /** 拍照，照片写入 photoFile */
    public static Intent doTakePhoto(File photoFile) {
        makeParentDirs(photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        return intent;
    }

    /** 裁剪 photoFile，结果写入 outFile（为 null 时只由 data 返回） */
    public static Intent doCropPhoto(File photoFile, File outFile, int outX, int outY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(photoFile), "image/*");
        putCropExtras(intent, outFile, outX, outY);
        return intent;
    }

    /** 从图库选一张并裁剪，结果写入 outFile（为 null 时只由 data 返回） */
    public static Intent doPickPhotoFromGallery(File outFile, int outX, int outY) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        putCropExtras(intent, outFile, outX, outY);
        return intent;
    }

    private static void putCropExtras(Intent intent, File outFile, int outX, int outY) {
        // Every crop request asks for a square selection scaled to outX by outY. The extras are
        // string keys that the receiving crop activity reads.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outX);
        intent.putExtra("outputY", outY);
        intent.putExtra("return-data", true);
        // With no output file, the cropped bitmap only comes back through return-data in the
        // result Intent.
        if (outFile != null) {
            makeParentDirs(outFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        }
    }

    private static void makeParentDirs(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }
}
