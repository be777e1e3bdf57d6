/*
 * Holds the reply to a bulk message send: a status string, plus the message ids and a timestamp
 * nested in ResultItem.
 */
package com.dalvetra.teacher.bean;

import java.io.Serializable;

/**
 * 消息群发数据对象
 */
public class SendResultEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String status;
	public ResultItem result;

	public class ResultItem implements Serializable {
		private static final long serialVersionUID = 1L;
		public String msg_id;
		public String msg_content_id;
		public int timestamp;
	}
}
