/*
 * Reports, from the ConnectivityManager's active NetworkInfo, whether a network is connected and
 * whether it is Wi-Fi or another type.
 */
package com.dalvetra.teacher.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtil {

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * @return 0 没有网络，1 wifi，2 手机网络(与NetWorkTool.isWifi相同)
	 */
	public static int getNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A network that exists but is still connecting counts as none, the same as having no
		// active network.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Every connected type other than Wi-Fi, ethernet included, reports 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated as no network instead of throwing.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
