/*
 * EditText whose maximum input length can be set from code.
 */
package com.dalvetra.teacher.utils;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 可限制最大输入长度的EditText
 */
public class MyEdittext extends EditText {

	public MyEdittext(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置最多可输入的字数
	 */
	public void setMAX_LENGTH(int maxLength) {
		// Replaces every filter already on the view, including one set in XML, with this single
		// length filter.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}
}
