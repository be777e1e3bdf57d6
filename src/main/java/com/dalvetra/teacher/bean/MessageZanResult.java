/*
 * Holds one like notification: who liked, their avatar, when, and the liked content in
 * content_info. MessageCommentContentInfo must also be Serializable, since serializing this object
 * writes that field too.
 */
package com.dalvetra.teacher.bean;

import java.io.Serializable;

/**
 * 一条"赞了我"的消息
 */
public class MessageZanResult implements Serializable {

	private static final long serialVersionUID = 1L;

	public String zan_queue_id;

	public String zan_user_id;

	public String zan_user_name;

	public String user_header;

	/** 时间(秒) */
	public String time;

	public MessageCommentContentInfo content_info;

	public String getZan_user_id() {
		return zan_user_id;
	}

	public String getZan_user_name() {
		return zan_user_name;
	}

	public String getUser_header() {
		return user_header;
	}

	public String getTime() {
		return time;
	}

	public MessageCommentContentInfo getContent_info() {
		return content_info;
	}
}
