/*
 * Maps the like-message list response: status fields plus the like entries, read through
 * getResult.
 */
package com.dalvetra.teacher.bean;

/**
 * "赞了我"的消息列表
 */
public class MessageZan {

	public String status;

	public String error_num;

	public String error_msg;

	public MessageZanResult[] result;

	public MessageZanResult[] getResult() {
		return result;
	}
}
