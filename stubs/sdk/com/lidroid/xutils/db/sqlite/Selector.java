/* Stand-in for xUtils' Selector: names the entity class and the conditions of a DbUtils.findAll query; values become SQL parameters. */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no orderBy, limit, offset or or(), all of which xUtils' Selector offers.
 */
public class Selector {

	private final Class<?> entityType;
	private final StringBuilder whereClause = new StringBuilder();
	private final List<String> whereArgs = new ArrayList<String>();

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		return and(columnName, op, value);
	}

	public Selector and(String columnName, String op, Object value) {
		if (whereClause.length() > 0) {
			whereClause.append(" AND ");
		}
		whereClause.append('"').append(columnName).append("\" ");
		if (value == null) {
			String trimmed = op.trim();
			if ("=".equals(trimmed) || "==".equals(trimmed)) {
				whereClause.append("IS NULL");
			} else if ("!=".equals(trimmed) || "<>".equals(trimmed)) {
				whereClause.append("IS NOT NULL");
			} else {
				whereClause.append(op).append(" NULL");
			}
			return this;
		}
		whereClause.append(op).append(" ?");
		if (value instanceof Boolean) {
			whereArgs.add(((Boolean) value) ? "1" : "0");
		} else {
			whereArgs.add(String.valueOf(value));
		}
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The conditions joined by AND with "?" placeholders, empty when there are none. */
	public String getWhereClause() {
		return whereClause.toString();
	}

	public String[] getWhereArgs() {
		return whereArgs.toArray(new String[whereArgs.size()]);
	}
}
