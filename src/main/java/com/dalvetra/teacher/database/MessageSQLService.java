/*
 * Stores and reads a user's school and class rows in the local schoolinfo table. Each call opens
 * the database through the helper, runs one statement or query, maps the rows into SchoolInfo or
 * ClassInfo, and closes the database before returning.
 */
package com.dalvetra.teacher.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvetra.teacher.bean.ClassInfo;
import com.dalvetra.teacher.bean.SchoolInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库存取接口的实现类
 */
public class MessageSQLService {
	/**
	 * The instance is shared through getInstance, though the constructor is also public.
	 */
	public static MessageSQLService instance;
	private final ManageDatabase dbmanger;

	public void save(SchoolInfo si) {
		SQLiteDatabase database = dbmanger.getWritableDatabase();
		// Insert or replace keys on the unique user and school pair, so saving a second class for
		// the same school overwrites the first row instead of adding one.
		database.execSQL(
				"insert or replace into schoolinfo(UserId,SchoolId,SchoolName,ClassId,ClassName) values(?,?,?,?,?)",
				new Object[] { Integer.valueOf(si.getUser_id()), Integer.valueOf(si.getSchool_id()),
						si.getSchool_name(), Integer.valueOf(si.getClass_info().getClass_id()),
						si.getClass_info().getClass_name() });
		database.close();
	}

	public static MessageSQLService getInstance(Context context) {

		// Built on the first call with that call's context; later calls return the same object and
		// ignore their argument.
		if (instance == null) {
			instance = new MessageSQLService(context);
		}
		return instance;
	}

	public MessageSQLService(Context context) {
		dbmanger = new ManageDatabase(context);
	}

	/**
	 * 根据用户获取其所管理的所有学校
	 * 
	 * @param UserID
	 * @return
	 */
	public List<SchoolInfo> getSchools(int UserID) {
		List<SchoolInfo> si = new ArrayList<SchoolInfo>();
		SQLiteDatabase database = dbmanger.getWritableDatabase();
		Cursor cursor = database.rawQuery(
				"select * from schoolinfo where UserId = ? order by _id ",
				new String[] { String.valueOf(UserID) });
		while (cursor.moveToNext()) {
			// Columns are read by position: 0 is _id, 1 UserId, 2 SchoolId, 3 SchoolName, 4
			// ClassId and 5 ClassName, so changing the column order breaks these reads.
			si.add(new SchoolInfo(cursor.getInt(2), cursor.getString(3),
					new ClassInfo(cursor.getInt(4), cursor.getString(5))));
		}
		cursor.close();
		database.close();
		return si;
	}

	/**
	 * 根据用户和学校ID获取其所管理的所有班级
	 * 
	 * @param UserID
	 *            用户ID
	 * @param SchoolID
	 *            学校ID
	 * @return
	 */
	public List<ClassInfo> getClasses(int UserID, int SchoolID) {
		List<ClassInfo> ci = new ArrayList<ClassInfo>();
		SQLiteDatabase database = dbmanger.getWritableDatabase();
		// Because user and school are unique together, this yields at most one class.
		Cursor cursor = database.rawQuery(
				"select * from schoolinfo where UserId = ? and SchoolId = ? order by _id ",
				new String[] { String.valueOf(UserID),
						String.valueOf(SchoolID) });
		while (cursor.moveToNext()) {
			ci.add(new ClassInfo(cursor.getInt(4), cursor.getString(5)));
		}
		cursor.close();
		database.close();
		return ci;
	}

	/**
	 * 通过学校名字查询学校ID
	 * 
	 * @param schoolName
	 * @return
	 */
	public int getSchoolId(String schoolName) {
		int id = 0;
		SQLiteDatabase database = dbmanger.getWritableDatabase();
		Cursor cursor = database
				.rawQuery(
						"select SchoolId from schoolinfo where SchoolName = ? ",
						new String[] { schoolName });

		// When several rows match, the id of the last one read wins; when none match, 0 is
		// returned.
		while (cursor.moveToNext()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		database.close();
		return id;
	}
}
