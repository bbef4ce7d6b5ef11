/*
 * Lazily builds one shared BitmapUtils from the first context passed; later calls return that
 * instance and ignore their own context.
 */
package com.zaldevia.www.adapter;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

public class BitmapHelp { private static BitmapUtils bitmapUtils; 
private BitmapHelp(){} /*  * 获得Bitmap实例 *  */ 
public static BitmapUtils getBitmapUtils(Context appContext){ if(bitmapUtils == null){
	 bitmapUtils = new BitmapUtils(appContext); } 
return bitmapUtils; } }
