/*
 * Holds one chat message as shown in the conversation screen, a plain mutable object filled
 * through setters. It carries sender, display time, content, type and status codes that a list row
 * reads back.
 */
package com.dalvetra.teacher.bean;

/**
 * 聊天界面中的一条消息
 */
public class ChatMsgEntity {
	/** 发送者名称 */
	private String name;
	/** 显示的时间 */
	private String date;
	/** 文字内容，语音时为文件路径或地址 */
	private String text;
	/** 类型：100 文字，110 语音，120 视频 */
	private String type;
	/** 头像地址 */
	private String headPath;
	/** 发送者id */
	private String userId;
	/** 消息id */
	private String messageId;
	/** true 收到的消息，false 发出的消息 */
	private boolean msgType;
	private boolean comMeg;
	private boolean voiceVisiable;
	/** 语音播放状态：1 播放中，2 停止 */
	private int playstate;
	/** 状态：3 发送成功，-1 发送失败，0 收到 */
	private int status;
	private int isDownLoad;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	/**
	 * The type codes are stored as strings, so compare them with equals, not as numbers.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getHeadPath() {
		return headPath;
	}

	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	/**
	 * A new entity has msgType false, so it counts as an outgoing message until setMsgType(true)
	 * is called.
	 */
	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}

	public void setComMeg(boolean comMeg) {
		this.comMeg = comMeg;
	}

	public void setVoiceVisiable(boolean voiceVisiable) {
		this.voiceVisiable = voiceVisiable;
	}

	public int getPlaystate() {
		return playstate;
	}

	/**
	 * Before any call the field is 0, which is neither the playing nor the stopped value.
	 */
	public void setPlaystate(int playstate) {
		this.playstate = playstate;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * The default of 0 equals the received state, so a sent message must have its status set
	 * explicitly.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public void setIsDownLoad(int isDownLoad) {
		this.isDownLoad = isDownLoad;
	}
}
