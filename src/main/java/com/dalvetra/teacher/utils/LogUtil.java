/*
 * Logs at info level, tagged with the class's simple name. A null message is logged as "null".
 */
package com.dalvetra.teacher.utils;

import android.util.Log;

/**
 * 调试日志
 */
public class LogUtil {

	public static void info(Class<?> clazz, String msg) {
		Log.i(clazz.getSimpleName(), String.valueOf(msg));
	}
}
