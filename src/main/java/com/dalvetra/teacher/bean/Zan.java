/*
 * Like summary: the like count as a string and the list of likers.
 */
package com.dalvetra.teacher.bean;

public class Zan {
	public String zan_num;
	public ZanList[] zan_list;

}
