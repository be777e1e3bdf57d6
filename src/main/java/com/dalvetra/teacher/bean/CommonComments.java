/*
 * Maps the stock comment phrases response: each group holds a name and an array of messages, each
 * wrapping one phrase, so a phrase is read as
 * result[i].default_messages_info[j].default_message_content.
 */
package com.dalvetra.teacher.bean;

/**
 * 常用评语：result[0] 健康，[1] 教育，[2] 安全，[3] 入学
 */
public class CommonComments {

	public String status;

	public String error_msg;

	public CommonResult[] result;

	public class CommonResult {

		public String name;

		public DefaultMessage[] default_messages_info;

		public String getName() {
			return name;
		}

		public DefaultMessage[] getDefault_messages_info() {
			return default_messages_info;
		}

		public class DefaultMessage {

			public String default_message_content;

			public String getDefault_message_content() {
				return default_message_content;
			}
		}
	}
}
