/*
 * One liker entry holding the user's name and id.
 */
package com.dalvetra.teacher.bean;

public class ZanList {
	public String user_name;
	public String user_id;

}
