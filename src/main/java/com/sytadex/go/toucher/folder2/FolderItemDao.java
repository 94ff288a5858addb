/*
 * Gives FolderDataHandler row access to the folder item table. insert, query, delete and update
 * each fetch the database through the shared schema object and act only on that table, while
 * execSql runs raw SQL on the same database.
 */
package com.sytadex.go.toucher.folder2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytadex.go.touchhelperex.db.BaseDBHelper;
import com.sytadex.go.touchhelperex.db.TableOperations;
import com.sytadex.go.touchhelperex.db.TouchDbHelper;

public class FolderItemDao extends BaseDBHelper implements TableOperations {

	/**
	 * Schema hook for the table. upgrade runs the version-9 step before the version-10 step.
	 */
	public static final TouchDbHelper.TableSchema upgrader = new TouchDbHelper.TableSchema() {

		@Override
		public void create(SQLiteDatabase db) {
			// 建表
			String sql = "CREATE TABLE IF NOT EXISTS toucher_folder_apps_item_table"
					+ " (id INTEGER PRIMARY KEY autoincrement,"
					+ "pkg_name TEXT,"
					+ "app_name TEXT,"
					+ "main_class_name TEXT,"
					+ "mindex INTEGER,"
					+ "item_type INTEGER,"
					+ "intent TEXT,"
					+ "icon BLOB,"
					+ "app_widget_id INTEGER,"
					+ "in_folder_id LONG)";
			db.execSQL(sql);
		}

		@Override
		public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			upgradeV9(db, oldVersion, newVersion);
			upgradeV10(db, oldVersion, newVersion);
		}

		protected void upgradeV10(SQLiteDatabase db, int oldVersion, int newVersion) {
			int expectVersion = 10;
			// Example: from version 9, only app_widget_id is added, with default -1. From version
			// 10 or later, neither step runs. From version 0, the table is created and the column
			// step is skipped.
			if (oldVersion < expectVersion) {
				if (oldVersion >= 1) {
					TouchDbHelper.addColumn(db,
							"toucher_folder_apps_item_table",
							"app_widget_id",
							"INTEGER",
							String.valueOf(-1));
				}
			}
		}

		protected void upgradeV9(SQLiteDatabase db, int oldVersion, int newVersion) {
			int expectVersion = 9;
			if (oldVersion < expectVersion) {
				// Because the statement uses CREATE TABLE IF NOT EXISTS, an existing table is left
				// as it is.
				create(db);
			}

		}
	};

	private Context context;

	public FolderItemDao(Context context) {
		this.context = context;
	}

	@Override
	public long insert(ContentValues values) {
		return insertRow(upgrader.getDatabase(context),
				"toucher_folder_apps_item_table", values);
	}

	@Override
	public Cursor query(
			String[] columns, String selection, String[] selectionArgs, String orderBy) {
		return queryRows(upgrader.getDatabase(context),
				"toucher_folder_apps_item_table",
				columns, selection, selectionArgs, orderBy);
	}

	@Override
	public int delete(String whereClause, String[] whereArgs) {
		return deleteRows(upgrader.getDatabase(context),
				"toucher_folder_apps_item_table", whereClause, whereArgs);
	}

	@Override
	public int update(ContentValues values, String whereClause, String[] whereArgs) {
		return updateRows(upgrader.getDatabase(context), "toucher_folder_apps_item_table",
				values, whereClause, whereArgs);
	}

	/**
	 * Does nothing when context or sql is null. removeItem uses this method to shift positions.
	 */
	public void execSql(String sql) {
		if (context != null && sql != null) {
			upgrader.getDatabase(context).execSQL(sql);
		}
	}
}
