/*
 * Maps one comment from a detail response; only the queue id has a getter, the rest are read as
 * public fields.
 */
package com.dalvetra.teacher.bean;

/**
 * 详情中的一条评论
 */
public class Comments {

	public String comment_queue_id;

	/** 评论者 */
	public String user_id;

	public String user_name;

	public String comment_content;

	/** 被回复的人 */
	public String comment_user_name;

	/** 回复的评论id，"0"或"null"为直接评论 */
	public String reply_to_comment_queue_id;

	public String getComment_queue_id() {
		return comment_queue_id;
	}
}
