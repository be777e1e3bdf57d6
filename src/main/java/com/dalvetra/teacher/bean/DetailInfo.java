/*
 * Response holder pairing status and error fields with an array of Result records.
 */
package com.dalvetra.teacher.bean;

public class DetailInfo {

	public String status,error_num,error_msg;
	public Result []result;
}
