/*
 * Describes the content item that a comment or like points at: its queue id, text, module name and
 * a single image address. It is Serializable and is held as a field of MessageZanResult.
 */
package com.dalvetra.teacher.bean;

import java.io.Serializable;

/**
 * 评论、赞消息中被评论/赞的内容(content_info)
 */
public class MessageCommentContentInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String content_queue_id;

	public String content;

	/** 模块名称，如 班级相册 */
	public String module_name;

	/** 单张图片地址 */
	public String url;

	public String getContent_queue_id() {
		return content_queue_id;
	}

	public String getContent() {
		return content;
	}

	public String getModule_name() {
		return module_name;
	}

	public String getUrl() {
		return url;
	}
}
