/*
 * Lazily builds one shared HttpUtils, constructed with 30 * 1000 ms and a 20-thread request pool,
 * and returns it on every later call.
 */
package com.dalvetra.teacher.utils;

import com.lidroid.xutils.HttpUtils;

/**
 * 说明：用来获得HttpUtils，保证项目中HttpUtils的唯一实例
 */

public class HttpCommonUtils {
	private static HttpUtils httpUtils;

	private HttpCommonUtils() {
	}

	/**
	 * 返回 HttpUtils 的实例
	 */
	public static HttpUtils getInstance() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils(30 * 1000);
			httpUtils.configRequestThreadPoolSize(20);
		}
		return httpUtils;
	}
}
