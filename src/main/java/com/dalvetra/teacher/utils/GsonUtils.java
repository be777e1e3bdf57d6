/*
 * Parses a JSON string into an instance of the given class, with a new Gson on each call.
 */
package com.dalvetra.teacher.utils;

import com.google.gson.Gson;

/**
 * 用Gson把json解析成对象
 */
public class GsonUtils {

	/**
	 * json格式不对时抛出异常
	 */
	public static <T> T parser(String json, Class<T> clazz) {
		return new Gson().fromJson(json, clazz);
	}
}
