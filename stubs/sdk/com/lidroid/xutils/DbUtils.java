/* Stand-in for xUtils' DbUtils: a small ORM that stores entity objects in tables of the SQLite database "xUtils.db" and reads them back by reflection. */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

	private static final String TAG = "DbUtils";
	private static final String DB_NAME = "xUtils.db";
	private static final Map<String, SQLiteDatabase> DATABASES = new HashMap<String, SQLiteDatabase>();

	private final SQLiteDatabase database;
	private boolean allowTransaction;
	private boolean debug;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	public static DbUtils create(Context context) {
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		String path = appContext.getDatabasePath(DB_NAME).getAbsolutePath();
		synchronized (DATABASES) {
			SQLiteDatabase database = DATABASES.get(path);
			if (database == null || !database.isOpen()) {
				database = appContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
				DATABASES.put(path, database);
			}
			return new DbUtils(database);
		}
	}

	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	public DbUtils configDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public void createTableIfNotExist(Class<?> entityType) throws DbException {
		EntityInfo info = new EntityInfo(entityType);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(info.table).append("\" (");
		boolean first = true;
		if (info.idField != null) {
			sql.append('"').append(info.idColumn).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
			first = false;
		}
		for (int i = 0; i < info.fields.size(); i++) {
			if (!first) {
				sql.append(", ");
			}
			sql.append('"').append(info.columns.get(i)).append("\" ").append(sqlType(info.fields.get(i).getType()));
			first = false;
		}
		if (first) {
			throw new DbException("no column to store in " + entityType.getName());
		}
		sql.append(')');
		synchronized (database) {
			execute(sql.toString());
		}
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		synchronized (database) {
			if (allowTransaction) {
				database.beginTransaction();
			}
			try {
				Map<Class<?>, EntityInfo> infos = new HashMap<Class<?>, EntityInfo>();
				for (Object entity : entities) {
					EntityInfo info = infos.get(entity.getClass());
					if (info == null) {
						createTableIfNotExist(entity.getClass());
						info = new EntityInfo(entity.getClass());
						infos.put(entity.getClass(), info);
					}
					saveOrUpdate(info, entity);
				}
				if (allowTransaction) {
					database.setTransactionSuccessful();
				}
			} finally {
				if (allowTransaction) {
					database.endTransaction();
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<?> entityType = selector.getEntityType();
		// A missing table is created here and an empty list is returned. xUtils' DbUtils returns
		// null when the entity's table does not exist.
		createTableIfNotExist(entityType);
		EntityInfo info = new EntityInfo(entityType);
		StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(info.table).append('"');
		if (selector.getWhereClause().length() > 0) {
			sql.append(" WHERE ").append(selector.getWhereClause());
		}
		if (debug) {
			Log.d(TAG, sql.toString());
		}
		List<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql.toString(), selector.getWhereArgs());
			while (cursor.moveToNext()) {
				result.add((T) info.read(cursor));
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	private void saveOrUpdate(EntityInfo info, Object entity) throws DbException {
		try {
			Object id = info.idField != null ? info.idField.get(entity) : null;
			boolean isNew = id == null || ((Number) id).longValue() == 0;
			List<String> columns = new ArrayList<String>(info.columns);
			List<Object> values = new ArrayList<Object>();
			for (Field field : info.fields) {
				values.add(field.get(entity));
			}
			if (!isNew) {
				columns.add(0, info.idColumn);
				values.add(0, id);
			}
			StringBuilder sql = new StringBuilder(isNew ? "INSERT INTO \"" : "INSERT OR REPLACE INTO \"")
					.append(info.table).append('"');
			if (columns.isEmpty()) {
				sql.append(" DEFAULT VALUES");
			} else {
				StringBuilder marks = new StringBuilder();
				sql.append(" (");
				for (int i = 0; i < columns.size(); i++) {
					sql.append(i > 0 ? ", \"" : "\"").append(columns.get(i)).append('"');
					marks.append(i > 0 ? ", ?" : "?");
				}
				sql.append(") VALUES (").append(marks).append(')');
			}
			if (debug) {
				Log.d(TAG, sql.toString());
			}
			SQLiteStatement statement = database.compileStatement(sql.toString());
			try {
				for (int i = 0; i < values.size(); i++) {
					bind(statement, i + 1, values.get(i));
				}
				long rowId = statement.executeInsert();
				if (rowId == -1) {
					throw new DbException("insert failed: " + sql);
				}
				if (isNew && info.idField != null) {
					Class<?> idType = info.idField.getType();
					if (idType == int.class || idType == Integer.class) {
						info.idField.set(entity, (int) rowId);
					} else {
						info.idField.set(entity, rowId);
					}
				}
			} finally {
				statement.close();
			}
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	private void execute(String sql) throws DbException {
		if (debug) {
			Log.d(TAG, sql);
		}
		try {
			database.execSQL(sql);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	private static void bind(SQLiteStatement statement, int index, Object value) {
		if (value == null) {
			statement.bindNull(index);
		} else if (value instanceof Boolean) {
			statement.bindLong(index, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Float || value instanceof Double) {
			statement.bindDouble(index, ((Number) value).doubleValue());
		} else if (value instanceof Number) {
			statement.bindLong(index, ((Number) value).longValue());
		} else {
			statement.bindString(index, value.toString());
		}
	}

	/**
	 * Fields of other types, such as java.util.Date or byte[], get no column here and are skipped
	 * without error. xUtils stores these through its column converters.
	 */
	private static boolean isStorable(Class<?> type) {
		return type == String.class || type.isPrimitive() || type == Integer.class || type == Long.class
				|| type == Short.class || type == Byte.class || type == Boolean.class || type == Float.class
				|| type == Double.class || type == Character.class;
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class || type == char.class || type == Character.class) {
			return "TEXT";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		return "INTEGER";
	}

	/** Table, id and columns of an entity class, found by reflection. */
	private static class EntityInfo {

		final Class<?> type;
		final String table;
		Field idField;
		String idColumn;
		final List<Field> fields = new ArrayList<Field>();
		final List<String> columns = new ArrayList<String>();

		EntityInfo(Class<?> type) {
			this.type = type;
			Table tableAnnotation = type.getAnnotation(Table.class);
			// Without @Table, this stub names the table by the simple class name. xUtils uses the
			// full class name with its dots turned into underscores.
			table = tableAnnotation != null ? tableAnnotation.name() : type.getSimpleName();
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					String column = columnName(field);
					if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
							|| !isStorable(field.getType()) || columns.contains(column) || column.equals(idColumn)) {
						continue;
					}
					field.setAccessible(true);
					Class<?> fieldType = field.getType();
					boolean numeric = fieldType == int.class || fieldType == long.class || fieldType == Integer.class
							|| fieldType == Long.class;
					// The id is chosen only by the field name id or _id. xUtils also takes a field
					// marked with its @Id annotation.
					if (idField == null && numeric && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
						idField = field;
						idColumn = column;
					} else {
						fields.add(field);
						columns.add(column);
					}
				}
			}
		}

		private static String columnName(Field field) {
			Column column = field.getAnnotation(Column.class);
			return column != null ? column.column() : field.getName();
		}

		Object read(Cursor cursor) {
			try {
				Constructor<?> constructor = type.getDeclaredConstructor();
				constructor.setAccessible(true);
				Object entity = constructor.newInstance();
				if (idField != null) {
					setField(entity, idField, cursor, cursor.getColumnIndex(idColumn));
				}
				for (int i = 0; i < fields.size(); i++) {
					setField(entity, fields.get(i), cursor, cursor.getColumnIndex(columns.get(i)));
				}
				return entity;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("cannot build " + type.getName(), e);
			}
		}

		private static void setField(Object entity, Field field, Cursor cursor, int index)
				throws IllegalAccessException {
			if (index < 0) {
				return;
			}
			Class<?> t = field.getType();
			if (cursor.isNull(index)) {
				if (!t.isPrimitive()) {
					field.set(entity, null);
				}
				return;
			}
			if (t == String.class) {
				field.set(entity, cursor.getString(index));
			} else if (t == int.class || t == Integer.class) {
				field.set(entity, cursor.getInt(index));
			} else if (t == long.class || t == Long.class) {
				field.set(entity, cursor.getLong(index));
			} else if (t == short.class || t == Short.class) {
				field.set(entity, cursor.getShort(index));
			} else if (t == byte.class || t == Byte.class) {
				field.set(entity, (byte) cursor.getInt(index));
			} else if (t == boolean.class || t == Boolean.class) {
				field.set(entity, cursor.getInt(index) != 0);
			} else if (t == float.class || t == Float.class) {
				field.set(entity, cursor.getFloat(index));
			} else if (t == double.class || t == Double.class) {
				field.set(entity, cursor.getDouble(index));
			} else if (t == char.class || t == Character.class) {
				String text = cursor.getString(index);
				if (text.length() > 0) {
					field.set(entity, text.charAt(0));
				}
			}
		}
	}
}
