/*
 * Tracks the single photos of an upload task as SingleImageInfo rows, each addressed by task_id
 * and position, using a new xUtils DbUtils handle per call. queryData returns a task's unfinished
 * photos sorted by position. The per-photo methods fetch the rows for one task_id and position
 * through query(), change status or failure count in memory and write them back with
 * saveOrUpdateAll. Database errors are printed and swallowed.
 */
package com.dalvetra.teacher.database.service;

import android.content.Context;

import com.dalvetra.teacher.database.entity.SingleImageInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 上传任务中的照片表
 */
public class SingleImageInfoService {
	/** 一张照片最多上传失败的次数 */
	private static final int MAX_FAILED_TIMES = 3;

	private Context context;

	public SingleImageInfoService(Context context) {
		this.context = context;
	}

	private DbUtils getDb() {
		DbUtils db = DbUtils.create(context);
		db.configAllowTransaction(true);
		db.configDebug(true);
		return db;
	}

	public void insertData(SingleImageInfo info) {
		List<SingleImageInfo> list = new ArrayList<SingleImageInfo>();
		list.add(info);
		save(list);
	}

	/**
	 * 查询任务中还没有上传成功(状态不是"2")的照片，按选择的顺序排列
	 */
	public List<SingleImageInfo> queryData(String taskId) {
		List<SingleImageInfo> list = new ArrayList<SingleImageInfo>();
		try {
			List<SingleImageInfo> all = getDb().findAll(Selector.from(SingleImageInfo.class).where("task_id", "=", taskId));
			for (SingleImageInfo info : all) {
				// Status "2" marks an uploaded photo; every other status, including null, stays in
				// the result.
				if (!"2".equals(info.getImageStatus())) {
					list.add(info);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Ascending by position, so photos at positions 5, 1, 3 come back as 1, 3, 5; the sort
		// also runs when the query failed and the list is empty.
		Collections.sort(list, new Comparator<SingleImageInfo>() {
			@Override
			public int compare(SingleImageInfo lhs, SingleImageInfo rhs) {
				return lhs.getPosition() - rhs.getPosition();
			}
		});
		return list;
	}

	/**
	 * 修改照片的状态
	 */
	public void changeData(String imageStatus, String taskId, int position) {
		List<SingleImageInfo> list = query(taskId, position);
		for (SingleImageInfo info : list) {
			info.setImageStatus(imageStatus);
		}
		save(list);
	}

	/**
	 * 失败次数加1
	 */
	public void changeFailedTimes(String taskId, int position) {
		List<SingleImageInfo> list = query(taskId, position);
		for (SingleImageInfo info : list) {
			info.setFailedTimes(info.getFailedTimes() + 1);
		}
		save(list);
	}

	/**
	 * 是否已达到最多失败次数，照片不存在时也返回true
	 */
	public boolean hasReachFailedTimes(String taskId, int position) {
		List<SingleImageInfo> list = query(taskId, position);
		// A missing photo is reported as having reached the limit, the same answer as for a photo
		// that failed 3 or more times.
		if (list.size() == 0) {
			return true;
		}
		return list.get(0).getFailedTimes() >= MAX_FAILED_TIMES;
	}

	public void resetFailedTimes(String taskId, int position) {
		List<SingleImageInfo> list = query(taskId, position);
		for (SingleImageInfo info : list) {
			info.setFailedTimes(0);
		}
		save(list);
	}

	private List<SingleImageInfo> query(String taskId, int position) {
		// Starts as an empty list so that a thrown query leaves the per-photo methods with nothing
		// to loop over and hasReachFailedTimes answering true.
		List<SingleImageInfo> list = new ArrayList<SingleImageInfo>();
		try {
			list = getDb().findAll(Selector.from(SingleImageInfo.class).where("task_id", "=", taskId)
					.and("position", "=", position));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	private void save(List<SingleImageInfo> list) {
		try {
			getDb().saveOrUpdateAll(list);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
