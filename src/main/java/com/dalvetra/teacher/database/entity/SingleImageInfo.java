/*
 * Maps rows of the local single_image_info table, one per photo inside an upload task, linked to
 * its PhotoUploadInfo by task_id. Each row keeps its own status, order and failure count, so
 * photos can succeed or fail independently.
 */
package com.dalvetra.teacher.database.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 上传任务中的一张照片
 */
@Table(name = "single_image_info")
public class SingleImageInfo {

	private int id;

	@Column(column = "task_id")
	private String taskId;

	@Column(column = "image_path")
	private String imagePath;

	/** 0 待上传，1 上传失败，2 已上传 */
	@Column(column = "image_status")
	private String imageStatus;

	/** 选择的顺序 */
	@Column(column = "position")
	private int position;

	/** 上传失败的次数 */
	@Column(column = "failed_times")
	private int failedTimes;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImageStatus() {
		return imageStatus;
	}

	/**
	 * Stored as a string code, so compare it with equals, for example "2" once uploaded.
	 */
	public void setImageStatus(String imageStatus) {
		this.imageStatus = imageStatus;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getFailedTimes() {
		return failedTimes;
	}

	public void setFailedTimes(int failedTimes) {
		this.failedTimes = failedTimes;
	}
}
