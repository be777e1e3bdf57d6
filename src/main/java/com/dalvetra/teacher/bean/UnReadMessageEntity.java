/*
 * Reply carrying a status string and the counts of unread comments and likes, nested in
 * UnReadMessage.
 */
package com.dalvetra.teacher.bean;

public class UnReadMessageEntity {
	public String status;
	public UnReadMessage result;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public UnReadMessage getResult() {
		return result;
	}

	public void setResult(UnReadMessage result) {
		this.result = result;
	}

	/**
	 * Inner class, so it can only be created through an enclosing entity instance.
	 */
	public class UnReadMessage {
		/**
		 * Both counts are ints and read as 0 when never set.
		 */
		public int comment_number;
		public int zan_number;

		public int getComment_number() {
			return comment_number;
		}

		public void setComment_number(int comment_number) {
			this.comment_number = comment_number;
		}

		public int getZan_number() {
			return zan_number;
		}

		public void setZan_number(int zan_number) {
			this.zan_number = zan_number;
		}

	}
}
