/*
 * Holds one student as a recipient choice: id, name, avatar path, a feed flag and a checked flag.
 * The checked flag starts false, so a new entity is unselected until setChecked(true) is called.
 */
package com.dalvetra.teacher.bean;

import java.io.Serializable;

/**
 * 选择发送对象时的一个学生
 */
public class ContactItemEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String name;

	/** "1" 已开通 */
	private String isFeed;

	private String headImagePath;

	private boolean checked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIsFeed(String isFeed) {
		this.isFeed = isFeed;
	}

	public String getHeadImagePath() {
		return headImagePath;
	}

	public void setHeadImagePath(String headImagePath) {
		this.headImagePath = headImagePath;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
