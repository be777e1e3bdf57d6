/*
 * Maps rows of the local message_info table, one per chat message stored for a logged-in user.
 * user_id records the owner of the row separately from sender and receiver. MessageInfoService
 * queries on these three columns to split a conversation into received and sent halves.
 */
package com.dalvetra.teacher.database.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 本地保存的聊天消息
 */
@Table(name = "message_info")
public class MessageInfo {

	/**
	 * The int id is the row key; MessageInfoService also uses it to order messages that share a
	 * create time, so lower ids come first.
	 */
	private int id;

	/** 服务器的消息id，发送成功前为本地生成的UUID */
	@Column(column = "message_id")
	private String messageId;

	/** 这条记录所属的登录用户 */
	@Column(column = "user_id")
	private String userId;

	/** 发送者 */
	@Column(column = "create_user_id")
	private String createUserId;

	/** 接收者 */
	@Column(column = "to_user_id")
	private String toUserId;

	/** 文字内容，语音时为文件地址 */
	@Column(column = "content")
	private String content;

	/** 100 文字，110 语音，120 视频 */
	@Column(column = "type")
	private String type;

	/** 时间(秒) */
	@Column(column = "create_time")
	private long createTime;

	/** 0 未读，1 已读，3 发送成功，-1 发送失败 */
	@Column(column = "status")
	private int status;

	@Column(column = "is_download")
	private int isDownLoad;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getCreateTime() {
		return createTime;
	}

	/**
	 * MessageInfoService passes seconds here, including the int server timestamp after a
	 * successful send.
	 */
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setIsDownLoad(int isDownLoad) {
		this.isDownLoad = isDownLoad;
	}
}
