/*
 * Abstract base that gives subclasses insert, query, delete and update helpers over a database
 * passed in by the caller. Each helper logs any exception and returns a neutral value instead of
 * throwing. A query returns null when the database is null or the query fails; otherwise the
 * caller receives the open cursor and must close it.
 */
package com.sytadex.go.touchhelperex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.sytadex.go.utils.LogUtil;

/**
 * 封装SQLite操作
 */
public abstract class BaseDBHelper {
	/**
	 * Every call on one instance uses this same builder, and queryRows changes its table on each
	 * call, so calls on one instance must not overlap across threads.
	 */
	private SQLiteQueryBuilder queryBuilder;

	{
		queryBuilder = new SQLiteQueryBuilder();
	}

	protected long insertRow(SQLiteDatabase db, String tableName,
			ContentValues values) {
		long rowId = 0;
		try {
			// db.insert itself reports a failed insert as -1. A caller therefore sees -1 for a
			// failure SQLite reports and 0 when an exception was thrown, including for a null db.
			rowId = db.insert(tableName, null, values);
		} catch (Exception e) {
			LogUtil.logException("BaseDBHelper", e);
		}
		return rowId;
	}

	protected Cursor queryRows(SQLiteDatabase db, String tableName,
			String[] projection, String selection, String[] selectionArgs,
			String order) {
		queryBuilder.setTables(tableName);
		Cursor cursor = null;
		if (db != null) {
			try {
				// No grouping, having clause or limit is applied.
				cursor = queryBuilder.query(db, projection, selection,
						selectionArgs, null, null, order, null);
			} catch (SQLException e) {
				LogUtil.logException("BaseDBHelper", e);
				cursor = null;
			} catch (Exception e) {
				LogUtil.logException("BaseDBHelper", e);
				cursor = null;
			}
		}
		return cursor;
	}

	protected int deleteRows(SQLiteDatabase db, String tableName,
			String whereClause, String[] whereArgs) {
		int rowCount = 0;
		try {
			// A null db throws here, and the catch turns that into a count of 0, the same as
			// matching no rows.
			rowCount = db.delete(tableName, whereClause, whereArgs);
		} catch (Exception e) {
			LogUtil.logException("BaseDBHelper", e);
		}
		return rowCount;
	}

	protected int updateRows(SQLiteDatabase db, String tableName,
			ContentValues values, String whereClause, String[] whereArgs) {
		int rowCount = 0;
		try {
			rowCount = db.update(tableName, values, whereClause, whereArgs);
		} catch (Exception e) {
			LogUtil.logException("BaseDBHelper", e);
		}
		return rowCount;
	}
}
