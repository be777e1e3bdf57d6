/*
 * Stand-in for Umeng's socialize Log: writes to android.util.Log, which refuses a null message
 * (callers pass e.getLocalizedMessage()).
 */
package com.umeng.socialize.utils;

public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}
}
