/*
 * Converts pixels back to dp or sp by dividing by the display's density or scaledDensity. Adding
 * 0.5 before the int cast rounds to the nearest whole number, so 45 px at density 2.0 gives 22.5 +
 * 0.5 = 23.
 */
package com.dalvetra.teacher.utils;

import android.content.Context;

/**
 * 像素单位换算
 */
public class DensityUtil {

	/**
	 * px 转 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * px 转 sp
	 */
	public static int px2sp(Context context, float pxValue) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}
}
