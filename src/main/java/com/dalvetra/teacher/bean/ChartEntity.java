/*
 * Response model whose result array holds chat records with content, sender, recipient, type,
 * creation time and a download flag.
 */
package com.dalvetra.teacher.bean;

public class ChartEntity extends BaseInfo {

	private static final long serialVersionUID = 1L;

	public ChartInfo[] result;
	
	public class ChartInfo{
		public String id;
		public String content;
		public String createTime;
		public String createUserId;
		public String toUserId;
		public String type;
		public int isDownLoad;
	}
	
}
