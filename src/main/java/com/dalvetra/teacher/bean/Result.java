/*
 * Record for one home-feed item, used both as a response model and as a row in the homeresult_info
 * table through the annotation-based ORM. Each @Column maps a field to a column of the same name.
 * Fields are public and also exposed through getters and setters. Counts such as zan_num,
 * share_num and comments_num are strings, so callers must parse them themselves.
 */
package com.dalvetra.teacher.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * Maps this class to the homeresult_info table.
 */
@Table(name="homeresult_info")
public class Result implements Serializable{

	@Column(column = "content_queue_id")
	public String content_queue_id;
	
	@Column(column = "album_id")
	public String album_id;
	
	@Column(column = "content_id")
	public String content_id;
	
	@Column(column = "message_id")
	public String message_id;
	
	@Column(column = "message_type")
	public String message_type;
	
	@Column(column = "message_type_name")
	public String message_type_name;
	
	@Column(column = "sender_id")
	public String sender_id;
	
	@Column(column = "sender_head")
	public String sender_head;
	
	@Column(column = "sender_name")
	public String sender_name;
	
	@Column(column = "send_time")
	public String send_time;
	
	@Column(column = "send_title")
	public String send_title;
	
	@Column(column = "send_content")
	public String send_content;
	
	@Column(column = "photo_desc")
	public String photo_desc;
	
	/**
	 * The only array-valued field; every other mapped field is a single String.
	 */
	@Column(column = "photo_url")
	public String []photo_url;
	
	@Column(column = "album_name")
	public String album_name;
	
	@Column(column = "zan_num")
	public String zan_num;
	
	@Column(column = "share_num")
	public String share_num;
	
	@Column(column = "comments_num")
	public String comments_num;
	
	@Column(column = "homework_content")
	public String homework_content;
	
	@Column(column = "plan_url")
	public String plan_url;
	
	@Column(column = "food_url")
	public String food_url;
	
	@Column(column = "url")
	public String url;
	
	@Column(column = "contact_name")
	public String contact_name;
	
	private int id;
	
	public String getContact_name() {
		return contact_name;
	}

	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}

	public String getContent_queue_id() {
		return content_queue_id;
	}

	public void setContent_queue_id(String content_queue_id) {
		this.content_queue_id = content_queue_id;
	}

	public String getAlbum_name() {
		return album_name;
	}

	public void setAlbum_name(String album_name) {
		this.album_name = album_name;
	}

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public String getMessage_type() {
		return message_type;
	}

	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}

	public String getMessage_type_name() {
		return message_type_name;
	}

	public void setMessage_type_name(String message_type_name) {
		this.message_type_name = message_type_name;
	}

	public String getSender_id() {
		return sender_id;
	}

	public void setSender_id(String sender_id) {
		this.sender_id = sender_id;
	}

	public String getSender_head() {
		return sender_head;
	}

	public void setSender_head(String sender_head) {
		this.sender_head = sender_head;
	}

	public String getSender_name() {
		return sender_name;
	}

	public void setSender_name(String sender_name) {
		this.sender_name = sender_name;
	}

	public String getSend_time() {
		return send_time;
	}

	public void setSend_time(String send_time) {
		this.send_time = send_time;
	}

	public String getSend_title() {
		return send_title;
	}

	public void setSend_title(String send_title) {
		this.send_title = send_title;
	}

	public String getSend_content() {
		return send_content;
	}

	public void setSend_content(String send_content) {
		this.send_content = send_content;
	}

	public String getPhoto_desc() {
		return photo_desc;
	}

	public void setPhoto_desc(String photo_desc) {
		this.photo_desc = photo_desc;
	}

	/**
	 * Returns the stored array itself, so a caller that changes its elements changes this record.
	 */
	public String[] getPhoto_url() {
		return photo_url;
	}

	/**
	 * Stores the caller's array as is, without a copy.
	 */
	public void setPhoto_url(String[] photo_url) {
		this.photo_url = photo_url;
	}

	public String getAlbum_id() {
		return album_id;
	}

	public void setAlbum_id(String album_id) {
		this.album_id = album_id;
	}

	/**
	 * This pair reads and writes the same album_name field as getAlbum_name and setAlbum_name, so
	 * the two pairs are interchangeable.
	 */
	public String getAlnum_name() {
		return album_name;
	}

	public void setAlnum_name(String alnum_name) {
		this.album_name = alnum_name;
	}

	public String getZan_num() {
		return zan_num;
	}

	public void setZan_num(String zan_num) {
		this.zan_num = zan_num;
	}

	public String getShare_num() {
		return share_num;
	}

	public void setShare_num(String share_num) {
		this.share_num = share_num;
	}

	public String getComments_num() {
		return comments_num;
	}

	public void setComments_num(String comments_num) {
		this.comments_num = comments_num;
	}

	public String getHomework_content() {
		return homework_content;
	}

	public void setHomework_content(String homework_content) {
		this.homework_content = homework_content;
	}

	public String getPlan_url() {
		return plan_url;
	}

	public void setPlan_url(String plan_url) {
		this.plan_url = plan_url;
	}

	public String getFood_url() {
		return food_url;
	}

	public void setFood_url(String food_url) {
		this.food_url = food_url;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getContent_id() {
		return content_id;
	}

	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
}
