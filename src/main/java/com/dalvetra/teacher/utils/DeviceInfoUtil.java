/*
 * Builds a one-line text from Build and the context's display metrics: the model, the Android
 * release, the SDK level, the screen size in pixels and the density.
 */
package com.dalvetra.teacher.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 设备信息
 */
public class DeviceInfoUtil {

	/**
	 * @return 机型、系统版本和屏幕尺寸的描述
	 */
	public static String getDeviceInfo(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return "model:" + Build.MODEL + ", android:" + Build.VERSION.RELEASE + ", sdk:"
				+ Build.VERSION.SDK_INT + ", screen:" + dm.widthPixels + "x" + dm.heightPixels
				+ ", density:" + dm.density;
	}
}
