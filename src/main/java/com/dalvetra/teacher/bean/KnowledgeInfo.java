/*
 * Maps the parenting-article list response: result wraps an array of article entries, each with
 * id, title, outline, creation value, detail page address and a shared flag. Every nested class
 * implements Serializable and declares serialVersionUID, because serializing an inner instance
 * also serializes the enclosing instances it refers to.
 */
package com.dalvetra.teacher.bean;

import java.io.Serializable;

/**
 * 育儿知识列表。Knowledge_Info会放进Bundle，所以每一层都要Serializable
 */
public class KnowledgeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String status;

	public String error_num;

	public String error_msg;

	public KnowledgeResult result;

	public class KnowledgeResult implements Serializable {

		private static final long serialVersionUID = 1L;

		public Knowledge_Info[] know_info;

		public Knowledge_Info[] getKnow_info() {
			return know_info;
		}

		public class Knowledge_Info implements Serializable {

			private static final long serialVersionUID = 1L;

			public String id;

			public String title;

			/** 摘要 */
			public String outline;

			public String created;

			/** 详情页地址 */
			public String infourl;

			/** "1" 已分享过 */
			public String flag;

			public String getId() {
				return id;
			}

			public String getTitle() {
				return title;
			}

			public String getOutline() {
				return outline;
			}

			public String getCreated() {
				return created;
			}

			public String getInfourl() {
				return infourl;
			}

			public String getFlag() {
				return flag;
			}
		}
	}
}
