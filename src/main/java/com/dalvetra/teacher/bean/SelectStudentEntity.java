/*
 * Records the chosen send scope as an id plus a type code; a new instance has type 0, which per
 * the field note is the whole school.
 */
package com.dalvetra.teacher.bean;

import java.io.Serializable;

/**
 * 选择的发送范围：全园或全班
 */
public class SelectStudentEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 学校id或班级id */
	private String id;

	/** 0 全园，1 全班 */
	private int type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
