/*
 * Saves, reads and clears primitive settings using the same private preferences file name as
 * SPUtils, so values written through either class are visible to the other. A value is converted
 * to text and parsed into the selected TYPE_ type. With encode set, it is stored as the uppercase
 * hex of its Java serialization. The string getter decodes such values when asked, and each getter
 * falls back to a fixed default for a missing key.
 */
package com.zaldevia.www.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lidroid.xutils.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SharePreferencesUtils {

	/**
	 * SharedPreferences存储
	 */
	private static final String COOKIE_PREFS = "CookiePrefsFile";

	/**
	 * Type selectors for saveSettingParams. An unknown value skips the write but still commits.
	 */
	public static final int TYPE_INT = 0;
	public static final int TYPE_STRING = 1;
	public static final int TYPE_BOOLEAN = 2;
	public static final int TYPE_FLOAT = 3;
	public static final int TYPE_LONG = 4;


	/**
	 * 清除手机中保存的基本信息
	 * @param context 上下文
	 */
	public static void clearSettingParams(Context context) {
		final SharedPreferences sp = context.getSharedPreferences(COOKIE_PREFS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		// commit blocks until the change is written to disk.
		editor.commit();
	}

	/**
	 * 保存手机中基本信息
	 * 
	 * @param context 上下文
	 * @param key 存储key值
	 * @param value 存储数据
	 * @param type 存储类型 int，string，boolean，float，long
	 * @param encode 是否编码后存储
	 */
	public static void saveSettingParams(Context context, Object key,
										 Object value, int type, boolean encode) {
		final SharedPreferences sp = context.getSharedPreferences(COOKIE_PREFS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if (encode) {
			// After this line value holds hex text, so an encoded save is only readable back
			// through a TYPE_STRING save and an encoded findIParamsString.
			value = encodeCookie(value.toString());
		}
		// Every branch converts value with String.valueOf before parsing. For example, TYPE_FLOAT
		// with "1.5" stores 1.5f. Unparsable text for the int, float or long cases throws
		// NumberFormatException, and nothing is committed.
		switch (type) {
		case TYPE_INT:
			editor.putInt(key.toString(), Integer.valueOf(String
					.valueOf(value)));
			break;
		case TYPE_STRING:
			editor.putString(key.toString(), String.valueOf(value));
			break;
		case TYPE_BOOLEAN:
			// Boolean.parseBoolean gives true only for "true", ignoring case, and false for
			// anything else, including "1".
			editor.putBoolean(key.toString(),
					Boolean.parseBoolean(String.valueOf(value)));
			break;
		case TYPE_FLOAT:
			editor.putFloat(key.toString(),
					Float.valueOf(String.valueOf(value)));
			break;
		case TYPE_LONG:
			editor.putLong(key.toString(),
					Long.valueOf(String.valueOf(value)));
			break;
		default:
			break;
		}
		editor.commit();
	}

	/**
	 * 获取int类型数据
	 * @param context 上下文
	 * @param key key值
	 * @return int类型 默认值为:-1
	 */
	public static int findIParamsInt(Context context, String key) {
		final SharedPreferences settings = context.getSharedPreferences(
				COOKIE_PREFS, Context.MODE_PRIVATE);
		// A missing key returns -1, which is indistinguishable from a stored -1.
		return settings.getInt(key, -1);
	}

	/**
	 * 获取String类型数据
	 * @param context 上下文
	 * @param key key值
	 * @return String类型
	 */
	public static String findIParamsString(Context context, String key, boolean encode) {
		final SharedPreferences settings = context.getSharedPreferences(
				COOKIE_PREFS, Context.MODE_PRIVATE);
		if (encode) {
			// Empty or missing text is returned as empty without decoding. Otherwise decodeCookie
			// runs and may return null for text that does not deserialize.
			return (settings.getString(key, "").equals("")) ? ""
					: decodeCookie(settings.getString(key, ""));
		}
		return settings.getString(key, "");
	}

	/**
	 * 获取boolean类型数据
	 * @param context 上下文
	 * @param key key值
	 * @return boolean类型  默认false
	 */
	public static boolean findIParamsBoolean(Context context, String key) {
		final SharedPreferences settings = context.getSharedPreferences(
				COOKIE_PREFS, Context.MODE_PRIVATE);
		return settings.getBoolean(key, false);
	}

	/**
	 * 获取long类型数据
	 * @param context 上下文
	 * @param key key值
	 * @return long类型
	 */
	public static long findIParamsLong(Context context, String key) {
		final SharedPreferences settings = context.getSharedPreferences(
				COOKIE_PREFS, Context.MODE_PRIVATE);
		return settings.getLong(key, 0);
	}

	/**
	 * 获取Float类型数据
	 * @param context 上下文
	 * @param key key值
	 * @return float类型
	 */
	public static float findIParamsFloat(Context context, String key) {
		final SharedPreferences settings = context.getSharedPreferences(
				COOKIE_PREFS, Context.MODE_PRIVATE);
		// A missing key returns 0.
		return settings.getFloat(key, 0);
	}

	/**
	 * 序列化后转为16进制字符串
	 */
	protected static String encodeCookie(String cookie) {
		// Writes the string with ObjectOutputStream and converts the bytes to hex. Any failure
		// returns null.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// 序列化
		try {
			ObjectOutputStream outputStream = new ObjectOutputStream(os);
			outputStream.writeObject(cookie);
		} catch (Throwable e) {
			return null;
		}
		// 转为16进制字符串
		return byteArrayToHexString(os.toByteArray());
	}


	/**
	 * byte数组转16进制字符串
	 */
	protected static String byteArrayToHexString(byte[] b) {
		// Each byte yields two hex characters, with a zero pad for values under 16. For example,
		// byte 5 gives "05" and byte -16 gives 240, which becomes "F0".
		StringBuffer sb = new StringBuffer(b.length * 2);
		for (byte element : b) {
			int v = element & 0xff;
			if (v < 16) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(v));
		}
		return sb.toString().toUpperCase();
	}

	protected static String decodeCookie(String cookieStr) {
		// Turns the hex back into bytes and deserializes one object, returning its toString.
		// Errors are logged and return null.
		byte[] bytes = hexStringToByteArray(cookieStr);
		// 反序列化
		ByteArrayInputStream is = new ByteArrayInputStream(bytes);
		String cookie = null;
		try {
			ObjectInputStream ois = new ObjectInputStream(is);
			cookie = ois.readObject().toString();
		} catch (Throwable e) {
			LogUtils.e(e.getMessage(), e);
		}
		return cookie;
	}
	
	/**
	 * 16进制字符串转byte数组
	 */
	protected static byte[] hexStringToByteArray(String s) {
		// Consumes characters in pairs, high nibble first. For example, "7F" gives (7 << 4) + 15 =
		// 127. The length must be even, or s.charAt(i + 1) throws at the last character.
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
					.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

}
