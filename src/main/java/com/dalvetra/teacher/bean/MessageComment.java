/*
 * Maps the comment-message list response: status fields plus an array of MessageCommentResult
 * entries.
 */
package com.dalvetra.teacher.bean;

/**
 * "评论我"的消息列表
 */
public class MessageComment {

	public String status;

	public String error_num;

	public String error_msg;

	public MessageCommentResult[] result;
}
