/*
 * Carries the status and error fields shared by server responses; response classes extend it and
 * add their own result field.
 */
package com.dalvetra.teacher.bean;

import java.io.Serializable;

/**
 * 接口返回的公共部分：status、error_num、error_msg
 */
public class BaseInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String status;

	public String error_num;

	public String error_msg;

	public String getStatus() {
		return status;
	}

	public String getError_num() {
		return error_num;
	}

	public String getError_msg() {
		return error_msg;
	}
}
