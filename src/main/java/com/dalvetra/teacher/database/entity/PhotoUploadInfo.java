/*
 * Maps rows of the local photo_upload_info table, one per upload task that sends several photos to
 * an album with one description. Its task_id links it to the SingleImageInfo rows holding each
 * photo. The row keeps an overall status and a failure count for the description step, while
 * per-photo state lives in those rows.
 */
package com.dalvetra.teacher.database.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 一个照片上传任务(相册 + 描述 + 多张照片)
 */
@Table(name = "photo_upload_info")
public class PhotoUploadInfo {

	private int id;

	/**
	 * Shared with SingleImageInfo.taskId; rows of both tables are matched on this string, not on
	 * the row id.
	 */
	@Column(column = "task_id")
	private String taskId;

	@Column(column = "album_id")
	private String albumId;

	@Column(column = "album_name")
	private String albumName;

	@Column(column = "album_description")
	private String albumDescription;

	/** 第一张照片，任务列表中显示 */
	@Column(column = "default_image_path")
	private String defaultImagePath;

	@Column(column = "photo_count")
	private int photoCount;

	/** 1 正在上传，2 上传失败，3 上传成功 */
	@Column(column = "status")
	private String status;

	/** 提交描述失败的次数 */
	@Column(column = "failed_times")
	private int failedTimes;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getAlbumDescription() {
		return albumDescription;
	}

	public void setAlbumDescription(String albumDescription) {
		this.albumDescription = albumDescription;
	}

	public String getDefaultImagePath() {
		return defaultImagePath;
	}

	public void setDefaultImagePath(String defaultImagePath) {
		this.defaultImagePath = defaultImagePath;
	}

	public int getPhotoCount() {
		return photoCount;
	}

	public void setPhotoCount(int photoCount) {
		this.photoCount = photoCount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getFailedTimes() {
		return failedTimes;
	}

	public void setFailedTimes(int failedTimes) {
		this.failedTimes = failedTimes;
	}
}
