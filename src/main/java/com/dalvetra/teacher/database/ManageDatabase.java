/*
 * Opens the local SQLite file that holds each user's school and class pairs, and creates its
 * single table when the file is first built.
 */
package com.dalvetra.teacher.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 管理员数据库
 */
public class ManageDatabase extends SQLiteOpenHelper {
	private static final int VERSION = 1;
	private static final String NAME = "schoolinfo.db";
	/**
	 * The unique pair of user and school means each user keeps at most one row per school, and
	 * therefore one class per school.
	 */
	private final String table = "CREATE TABLE IF NOT EXISTS schoolinfo(_id integer PRIMARY KEY,"
			+ "UserId integer ,"
			+ "SchoolId integer ,SchoolName text ,"
			+ "ClassId integer ,ClassName text ,"
			+ "UNIQUE (UserId , SchoolId) )";

	public ManageDatabase(Context context) {
		super(context, NAME, null, VERSION);
	}

	/**
	 * name 和 factory、version 参数不生效，始终使用 null 与 VERSION
	 */
	public ManageDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(table);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
