/*
 * Builds a one-element header array named by ConstantValue.token, whose value is "token=" followed
 * by the stored "token" preference.
 */
package com.dalvetra.teacher.utils;

import android.content.Context;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class MyHeader {

	public static Header[] getHeader(Context context) {
		Header[] header = new BasicHeader[] { new BasicHeader(ConstantValue.token,
				"token=" + SharedPreferencesUtils.getString(context, "token")) };
		return header;
	}
}
