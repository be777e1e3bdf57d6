/*
 * Pairs a class id and name; the constructor takes the id as an int and keeps it as a decimal
 * string, so 12 becomes "12".
 */
package com.dalvetra.teacher.bean;

/**
 * 本地schoolinfo表中的班级
 */
public class ClassInfo {

	private String class_id;

	private String class_name;

	public ClassInfo(int classId, String className) {
		this.class_id = String.valueOf(classId);
		this.class_name = className;
	}

	public String getClass_id() {
		return class_id;
	}

	public String getClass_name() {
		return class_name;
	}
}
