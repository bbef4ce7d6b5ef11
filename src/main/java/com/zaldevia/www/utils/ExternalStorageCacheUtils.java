/*
 * Resolves four app storage directory paths as strings. The internal cache and files paths come
 * straight from the Context. The external cache and files paths are used only when external
 * storage is mounted or not removable and the directory exists. Otherwise they fall back to the
 * internal equivalents. test builds a File for each path and lists it.
 */
package com.zaldevia.www.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ExternalStorageCacheUtils {
	
	public static void test(Context context) {
		
		String cacheDirString = getCacheDir(context);
		String filesDirString = getFileDir(context);
		String externalCacheDirString = getExternalCacheDir(context);
		String externalFilesDirString = getExternalFilesDir(context);
		
		File cacheDir = new File(cacheDirString);
		cacheDir.listFiles();
		
		File filesDir = new File(filesDirString);
		filesDir.listFiles();
		
		File externalCacheDir = new File(externalCacheDirString);
		externalCacheDir.listFiles();
		
		File externalFilesDir = new File(externalFilesDirString);
		externalFilesDir.listFiles();
		
	}

	/**
	 * 获取外面的文件夹目录（缓存）
	 * */
	public static String getExternalCacheDir(Context context) {

		// Uses the app's external storage when the medium is mounted or is not removable, and the
		// directory is available. Otherwise it falls back to the internal cache directory.
		if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) && context.getExternalCacheDir() != null) {
			return context.getExternalCacheDir().getPath();
		}

		return getCacheDir(context);

	}

	/**
	 * 获取外面的文件夹目录（文件）
	 * */
	public static String getExternalFilesDir(Context context) {

		// Uses the same condition as the cache variant. Passing null as the type selects the root
		// of the app's external files area rather than a subfolder.
		if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) && context.getExternalFilesDir(null) != null) {
			return context.getExternalFilesDir(null).getPath();
		}

		// With no usable external storage this still returns a path, the internal files directory,
		// so callers need not handle a null.
		return getFileDir(context);

	}

	/**
	 * 获取手机内部的文件夹目录（缓存）
	 * */
	public static String getCacheDir(Context context) {

		return context.getCacheDir().getPath();

	}

	/**
	 * 获取手机内部的文件夹目录（文件）
	 * */
	public static String getFileDir(Context context) {

		return context.getFilesDir().getPath();

	}

}
