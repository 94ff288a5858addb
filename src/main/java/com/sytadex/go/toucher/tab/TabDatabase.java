/*
 * Keeps the first-level menu tab settings in tab_item_table: one row per feature, with its
 * position, color and a selection flag stored as text. On an upgrade from a version below 5,
 * CALLBACK drops and recreates the table. It also resets the "tab_data_is_modified_key" preference
 * in config_file, so TabManager writes the default tabs again on its next read. The CRUD methods
 * get the database through CALLBACK and pass it to the BaseDBHelper helpers.
 */
package com.sytadex.go.toucher.tab;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytadex.go.touchhelperex.db.BaseDBHelper;
import com.sytadex.go.touchhelperex.db.TableOperations;
import com.sytadex.go.touchhelperex.db.TouchDbHelper;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;

/**
 * 一级菜单数据处理类
 */
public class TabDatabase extends BaseDBHelper implements TableOperations {

	public static final TouchDbHelper.TableSchema CALLBACK = new TouchDbHelper.TableSchema() {

		@Override
		public void create(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS tab_item_table (" + 
				"id INTEGER PRIMARY KEY autoincrement," + 
				"feature_id INTEGER," +
				"tab_index INTEGER," +
				"tab_color INTEGER," + 
				"is_selecter STRING" + 
				")");
		}

		@Override
		public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			dropAndRecreate(db, oldVersion, newVersion);
		}
		
		private void dropAndRecreate(SQLiteDatabase db, int oldVersion, int newVersion) {
			//旧版本的tab表直接重建，并重置修改标记
			final int version = 5;
			if (oldVersion < version) {
				db.execSQL("DROP TABLE IF EXISTS " + "tab_item_table");
				// create and upgrade receive no Context, so the application instance is used to
				// reach the preferences.
				Context context = TouchHelperApplication.getInstance();
				SharedPreferences preferences = context.getSharedPreferences("config_file",
														Context.MODE_PRIVATE
														| Context.MODE_MULTI_PROCESS);
				// Clearing the flag is required: if it stayed true, TabManager would load from the
				// new, empty table and return no tabs.
				preferences.edit()
						.putBoolean("tab_data_is_modified_key", false)
						.commit();
				create(db);
			}
		}
	};

	private Context context;

	public TabDatabase(Context context) {
		this.context = context;
	}

	@Override
	public long insert(ContentValues values) {
		// Returns the helper's result directly, unlike DiyPointDatabase, which reads the id back
		// with a separate query.
		return insertRow(CALLBACK.getDatabase(context), 
						"tab_item_table",
						values);
	}

	@Override
	public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return queryRows(CALLBACK.getDatabase(context),
						 "tab_item_table",
						 projection,
						 selection,
						 selectionArgs,
						 sortOrder);
	}

	@Override
	public int delete(String selection, String[] selectionArgs) {
		return deleteRows(CALLBACK.getDatabase(context),
						"tab_item_table",
						selection,
						selectionArgs);
	}

	@Override
	public int update(ContentValues values, String selection, String[] selectionArgs) {
		return updateRows(CALLBACK.getDatabase(context),
						"tab_item_table",
						values,
						selection,
						selectionArgs);
	}
}
