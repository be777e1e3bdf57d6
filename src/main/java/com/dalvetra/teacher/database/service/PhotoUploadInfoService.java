/*
 * Stores photo upload tasks as PhotoUploadInfo rows through xUtils DbUtils, opening a fresh handle
 * through getDb() for every query or write. Each updater loads the rows for one task_id, changes a
 * field in memory and writes the whole list back with saveOrUpdateAll, so all rows of a task
 * change together. Database errors are printed and swallowed, so callers get an empty list, null
 * or unchanged rows instead of an exception.
 */
package com.dalvetra.teacher.database.service;

import android.content.Context;

import com.dalvetra.teacher.database.entity.PhotoUploadInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片上传任务表
 */
public class PhotoUploadInfoService {
	/** 提交描述最多失败的次数 */
	private static final int MAX_FAILED_TIMES = 3;

	private Context context;

	public PhotoUploadInfoService(Context context) {
		this.context = context;
	}

	private DbUtils getDb() {
		DbUtils db = DbUtils.create(context);
		db.configAllowTransaction(true);
		db.configDebug(true);
		return db;
	}

	/**
	 * 保存一个上传任务
	 */
	public void insertData(PhotoUploadInfo info) {
		List<PhotoUploadInfo> list = new ArrayList<PhotoUploadInfo>();
		list.add(info);
		save(list);
	}

	/**
	 * 查询未完成(状态不是"3")的上传任务
	 */
	public List<PhotoUploadInfo> queryData() {
		List<PhotoUploadInfo> list = new ArrayList<PhotoUploadInfo>();
		try {
			// All rows are loaded and filtered in memory; a task with status "3" is dropped, and
			// any other status, including null, is kept.
			List<PhotoUploadInfo> all = getDb().findAll(Selector.from(PhotoUploadInfo.class));
			for (PhotoUploadInfo info : all) {
				if (!"3".equals(info.getStatus())) {
					list.add(info);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	public List<PhotoUploadInfo> queryDataByTaskId(String taskId) {
		List<PhotoUploadInfo> list = null;
		try {
			// Stays null when the query throws, which is why the callers below check for null
			// before looping.
			list = getDb().findAll(Selector.from(PhotoUploadInfo.class).where("task_id", "=", taskId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 修改任务的状态
	 */
	public void changeData(String status, String taskId) {
		List<PhotoUploadInfo> list = queryDataByTaskId(taskId);
		if (list != null) {
			for (PhotoUploadInfo info : list) {
				info.setStatus(status);
			}
			save(list);
		}
	}

	/**
	 * 失败次数加1
	 */
	public void changeFailedTimes(String taskId) {
		List<PhotoUploadInfo> list = queryDataByTaskId(taskId);
		if (list != null) {
			for (PhotoUploadInfo info : list) {
				info.setFailedTimes(info.getFailedTimes() + 1);
			}
			save(list);
		}
	}

	/**
	 * 是否已达到最多失败次数，任务不存在时也返回true
	 */
	public boolean hasReachFailedTimes(String taskId) {
		List<PhotoUploadInfo> list = queryDataByTaskId(taskId);
		if (list == null || list.size() == 0) {
			return true;
		}
		// Only the first matching row is checked; with the limit of 3, failed times 0, 1 and 2
		// give false and 3 or more give true.
		return list.get(0).getFailedTimes() >= MAX_FAILED_TIMES;
	}

	public void resetFailedTimes(String taskId) {
		List<PhotoUploadInfo> list = queryDataByTaskId(taskId);
		if (list != null) {
			for (PhotoUploadInfo info : list) {
				info.setFailedTimes(0);
			}
			save(list);
		}
	}

	private void save(List<PhotoUploadInfo> list) {
		try {
			// saveOrUpdateAll decides per row between insert and update, so insertData and the
			// updaters share this one write path.
			getDb().saveOrUpdateAll(list);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
