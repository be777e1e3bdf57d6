/*
 * Minimal response holder with only status, error number and error message strings.
 */
package com.dalvetra.teacher.bean;

public class NetResult {
	
	public String status, error_num, error_msg;
}
