/*
 * Maps the class contact list response and also carries chat summary data for each contact. result
 * holds class_info, which holds the class_contact array. The server fills the public fields, while
 * the private unread count and last-message fields are set afterwards through setters.
 */
package com.dalvetra.teacher.bean;

import java.io.Serializable;

/**
 * 班级联系人列表。内部类都是非静态的，Contact会放进Bundle，所以每一层都要Serializable
 */
public class NewContactInfo extends BaseInfo {

	private static final long serialVersionUID = 1L;

	public ContactResult result;

	public class ContactResult implements Serializable {

		private static final long serialVersionUID = 1L;

		public ContactClassInfo class_info;

		public class ContactClassInfo implements Serializable {

			private static final long serialVersionUID = 1L;

			public Contact[] class_contact;

			/**
			 * A non-static inner class holds a reference to its enclosing instance, so serializing
			 * one Contact also writes the enclosing ContactClassInfo with its whole contact array,
			 * up to the outer NewContactInfo.
			 */
			public class Contact implements Serializable {

				private static final long serialVersionUID = 1L;

				public String contact_id;

				public String contact_name;

				public String face_url;

				/** "1" 已开通，可以聊天 */
				public String is_feed;

				/** 以下为本地数据：未读数和最后一条消息 */
				private int unReadNum;

				private String lastMessageContent;

				/** 已格式化的时间 */
				private String lastMessageTime;

				/** 100 文字，110 语音，120 视频 */
				private String lastMessageType;

				/** -1 发送失败 */
				private int lastMessageStatus;

				public String getContact_id() {
					return contact_id;
				}

				public void setContact_id(String contact_id) {
					this.contact_id = contact_id;
				}

				public String getContact_name() {
					return contact_name;
				}

				public void setContact_name(String contact_name) {
					this.contact_name = contact_name;
				}

				public String getFace_url() {
					return face_url;
				}

				public void setFace_url(String face_url) {
					this.face_url = face_url;
				}

				public String getIs_feed() {
					return is_feed;
				}

				public void setIs_feed(String is_feed) {
					this.is_feed = is_feed;
				}

				public int getUnReadNum() {
					return unReadNum;
				}

				public void setUnReadNum(int unReadNum) {
					this.unReadNum = unReadNum;
				}

				public String getLastMessageContent() {
					return lastMessageContent;
				}

				public void setLastMessageContent(String lastMessageContent) {
					this.lastMessageContent = lastMessageContent;
				}

				public String getLastMessageTime() {
					return lastMessageTime;
				}

				public void setLastMessageTime(String lastMessageTime) {
					this.lastMessageTime = lastMessageTime;
				}

				public String getLastMessageType() {
					return lastMessageType;
				}

				public void setLastMessageType(String lastMessageType) {
					this.lastMessageType = lastMessageType;
				}

				public int getLastMessageStatus() {
					return lastMessageStatus;
				}

				public void setLastMessageStatus(int lastMessageStatus) {
					this.lastMessageStatus = lastMessageStatus;
				}
			}
		}
	}
}
