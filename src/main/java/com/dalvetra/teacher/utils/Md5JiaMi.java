/*
 * Instance wrapper that returns CommonUtils.addMD5 of the text.
 */
package com.dalvetra.teacher.utils;

/**
 * MD5加密
 */
public class Md5JiaMi {

	/**
	 * @return 32位小写十六进制的MD5
	 */
	public String MD5(String text) {
		return CommonUtils.addMD5(text);
	}
}
