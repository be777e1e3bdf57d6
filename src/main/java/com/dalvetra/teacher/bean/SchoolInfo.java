/*
 * Pairs a school id and name with one ClassInfo for a row of the local table; the constructor
 * stores the int id as a decimal string. user_id is not set by the constructor and stays null
 * until setUser_id is called.
 */
package com.dalvetra.teacher.bean;

/**
 * 本地schoolinfo表中的一行：用户管理的学校和班级
 */
public class SchoolInfo {

	private String user_id;

	private String school_id;

	private String school_name;

	private ClassInfo class_info;

	public SchoolInfo(int schoolId, String schoolName, ClassInfo classInfo) {
		this.school_id = String.valueOf(schoolId);
		this.school_name = schoolName;
		this.class_info = classInfo;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getSchool_id() {
		return school_id;
	}

	public String getSchool_name() {
		return school_name;
	}

	public ClassInfo getClass_info() {
		return class_info;
	}
}
