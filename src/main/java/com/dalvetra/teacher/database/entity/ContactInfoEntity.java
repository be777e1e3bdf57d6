/*
 * Maps rows of the local contact_info table through the xUtils annotations, one row per contact of
 * a class for the logged-in user. The int id field has no column annotation and serves as the row
 * key, which xUtils picks up by the name id.
 */
package com.dalvetra.teacher.database.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 本地保存的班级联系人(聊天列表)
 */
@Table(name = "contact_info")
public class ContactInfoEntity {

	private int id;

	/** 当前登录用户 */
	@Column(column = "user_id")
	private String userId;

	@Column(column = "class_id")
	private String classId;

	@Column(column = "contact_id")
	private String contactId;

	@Column(column = "contact_name")
	private String contactName;

	@Column(column = "face_url")
	private String faceUrl;

	/** "1" 已开通，可以聊天 */
	@Column(column = "is_feed")
	private String isFeed;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getFaceUrl() {
		return faceUrl;
	}

	public void setFaceUrl(String faceUrl) {
		this.faceUrl = faceUrl;
	}

	public String getIsFeed() {
		return isFeed;
	}

	public void setIsFeed(String isFeed) {
		this.isFeed = isFeed;
	}
}
