/*
 * Response holder for one home item's detail. It carries status and error number plus a result
 * that bundles the item's Result record, its comments array and its Zan data.
 */
package com.dalvetra.teacher.bean;

public class HomeItemDetail {

	public String error_num, status;
	
	public ItemDetail result;
	
	/**
	 * As a non-static inner class, each instance holds a reference to its enclosing
	 * HomeItemDetail.
	 */
	public class ItemDetail{
		
		public Result info;
		public Comments[] comments;
		public Zan zans;

		public Result getInfo() {
			return info;
		}
		public void setInfo(Result info) {
			this.info = info;
		}
		public Comments[] getComments() {
			return comments;
		}
		public void setComments(Comments[] comments) {
			this.comments = comments;
		}
		public Zan getZans() {
			return zans;
		}
		public void setZans(Zan zans) {
			this.zans = zans;
		}
	}
}
