/*
 * Reads and writes booleans and strings in one private preferences file named "config". A missing
 * key reads as false or as an empty string.
 */
package com.dalvetra.teacher.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在同一个SharedPreferences文件中的配置
 */
public class SharedPreferencesUtils {
	private static final String NAME = "config";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return 保存的值，没有时为false
	 */
	public static Boolean getBoolean(Context context, String key) {
		// The value is boxed from a primitive, so it is never null.
		return Boolean.valueOf(getSp(context).getBoolean(key, false));
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		// commit writes synchronously before returning, so a read right after it sees the new
		// value.
		getSp(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * @return 保存的值，没有时为""
	 */
	public static String getString(Context context, String key) {
		return getSp(context).getString(key, "");
	}

	public static void saveString(Context context, String key, String value) {
		getSp(context).edit().putString(key, value).commit();
	}
}
