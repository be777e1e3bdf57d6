/*
 * Keeps one Context in a static field; each setContext call replaces it.
 */
package com.drametro.libs.utils;

import android.content.Context;

/**
 * 库内公共的全局对象，保存Application的Context
 */
public final class CWSys {
	private static Context context;

	private CWSys() {
	}

	public static void setContext(Context context) {
		CWSys.context = context;
	}
}
