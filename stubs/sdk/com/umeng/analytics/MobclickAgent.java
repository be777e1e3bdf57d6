/*
 * Stand-in for Umeng's MobclickAgent (analytics). There is no analytics service here: error
 * reports only go to the local log, the debug and crash-catching switches do nothing.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	/**
	 * Callers pass e.getLocalizedMessage(), which is often null; android.util.Log refuses null.
	 */
	public static void reportError(Context context, String error) {
		Log.w(TAG, "reportError: " + error);
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void setCatchUncaughtExceptions(boolean catchUncaught) {
	}
}
