/*
 * Serializable record of one comment. It holds its queue id, the commenter's id, name and header,
 * the text, the time, a content-info object and, for replies, details of the comment being replied
 * to. Fields are public and also have getters and setters, so both ways of access reach the same
 * values.
 */
package com.dalvetra.teacher.bean;

import java.io.Serializable;

public class MessageCommentResult implements Serializable{

	public String comment_queue_id;
	
	public String comment_user_id;
	
	public String comment_user_name;
	
	public String user_header;
	
	public String comment_content;
	
	public String time;
	
	/**
	 * When non-null, this object's type must also be Serializable, or serializing the record
	 * throws NotSerializableException.
	 */
	public MessageCommentContentInfo content_info;
	
	/**
	 * Holds the queue id, user id, name and content of the comment this one answers; it may be
	 * null.
	 */
	public ReplycommentInfo reply_to_comment_info;

	public ReplycommentInfo getReply_to_comment_info() {
		return reply_to_comment_info;
	}

	public void setReply_to_comment_info(ReplycommentInfo reply_to_comment_info) {
		this.reply_to_comment_info = reply_to_comment_info;
	}

	public String getComment_user_name() {
		return comment_user_name;
	}

	public void setComment_user_name(String comment_user_name) {
		this.comment_user_name = comment_user_name;
	}

	public String getUser_header() {
		return user_header;
	}

	public void setUser_header(String user_header) {
		this.user_header = user_header;
	}

	public String getComment_queue_id() {
		return comment_queue_id;
	}

	public void setComment_queue_id(String comment_queue_id) {
		this.comment_queue_id = comment_queue_id;
	}

	public String getComment_user_id() {
		return comment_user_id;
	}

	public void setComment_user_id(String comment_user_id) {
		this.comment_user_id = comment_user_id;
	}

	public String getComment_content() {
		return comment_content;
	}

	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public MessageCommentContentInfo getContent_info() {
		return content_info;
	}

	public void setContent_info(MessageCommentContentInfo content_info) {
		this.content_info = content_info;
	}
	
	/**
	 * A Serializable inner class, so it holds a reference to the enclosing record, and serializing
	 * it also serializes that record. Its public fields are declared after their accessors.
	 */
	public class ReplycommentInfo implements Serializable{
		public String reply_to_comment_queue_id;
		
		public String getReply_to_comment_queue_id() {
			return reply_to_comment_queue_id;
		}

		public void setReply_to_comment_queue_id(String reply_to_comment_queue_id) {
			this.reply_to_comment_queue_id = reply_to_comment_queue_id;
		}

		public String getReply_to_comment_user_id() {
			return reply_to_comment_user_id;
		}

		public void setReply_to_comment_user_id(String reply_to_comment_user_id) {
			this.reply_to_comment_user_id = reply_to_comment_user_id;
		}

		public String getReply_to_comment_user_name() {
			return reply_to_comment_user_name;
		}

		public void setReply_to_comment_user_name(String reply_to_comment_user_name) {
			this.reply_to_comment_user_name = reply_to_comment_user_name;
		}

		public String getReply_to_comment_content() {
			return reply_to_comment_content;
		}

		public void setReply_to_comment_content(String reply_to_comment_content) {
			this.reply_to_comment_content = reply_to_comment_content;
		}

		public String reply_to_comment_user_id;
		
		public String reply_to_comment_user_name;
		
		public String reply_to_comment_content;
	}
}
