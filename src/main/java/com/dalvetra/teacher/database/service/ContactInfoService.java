/*
 * Reads and writes contact rows through the xUtils database helper. Reads are filtered by class
 * and by the logged-in user taken from the application. Writes first match each entity to an
 * already saved row by user, class and contact id and copy that row's id, so the final save
 * updates those rows and inserts the rest.
 */
package com.dalvetra.teacher.database.service;

import android.content.Context;
import android.util.Log;

import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.bean.LoginInfo;
import com.dalvetra.teacher.database.entity.ContactInfoEntity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 联系人表
 */
public class ContactInfoService {
	private Context context;
	public ContactInfoService(Context context) {
		this.context = context;
	}
	
	/**
	 * 查询联系人列表
	 * 
	 * @param classId
	 *            班级id
	 * @return
	 */
	public List<ContactInfoEntity> getContactList(String classId) {
		LoginInfo loginInfo = LSBApplication.getInstance().getLoginInfo();
		// Stays empty when there is no login or login result, so the query then looks for an empty
		// user id.
		String userId = "";
		if (loginInfo != null) {
			if (loginInfo.result != null) {
				userId = loginInfo.result.user_id;
			}
		}
		DbUtils db = DbUtils.create(context);
		db.configAllowTransaction(true);
		db.configDebug(true);
		// Returned as null when the query throws, since the error is only printed.
		List<ContactInfoEntity> contactInfoList = null;
		try {
			contactInfoList = db.findAll(Selector
					.from(ContactInfoEntity.class).where("user_id", "=", userId)
					.and("class_id", "=", classId));
			Log.e("查询数据", (contactInfoList != null ? contactInfoList.size() : 0)+"");
		} catch (DbException e) {
			e.printStackTrace();
		}
		return contactInfoList;
	}

	public void insertMessage(List<ContactInfoEntity> contactInfoEntityList) {
		DbUtils db = DbUtils.create(context);
		db.configAllowTransaction(true);
		db.configDebug(true);
		try {
			// Makes sure the table exists before the per-entity lookups run.
			db.createTableIfNotExist(ContactInfoEntity.class);
			if (contactInfoEntityList != null) {
				// 已保存过的联系人(同一用户、班级)更新原来那一行，不再重复插入
				for (ContactInfoEntity entity : contactInfoEntityList) {
					// Matches on the entity's own user id, unlike the read path, which uses the
					// logged-in user.
					List<ContactInfoEntity> saved = db.findAll(Selector.from(ContactInfoEntity.class)
							.where("user_id", "=", entity.getUserId()).and("class_id", "=", entity.getClassId())
							.and("contact_id", "=", entity.getContactId()));
					if (saved != null && saved.size() > 0) {
						entity.setId(saved.get(0).getId());
					}
				}
			}
			db.saveOrUpdateAll(contactInfoEntityList);
			Log.e("sss", "插入ContactInfoEntity数据");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
