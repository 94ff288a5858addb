/*
 * Stores custom touch-point pictures as rows of diy_point_table and gives insert, query, delete
 * and update access to it. The static CALLBACK schema creates the table, and on an upgrade from a
 * version below 7 it drops and recreates it, so every stored row is lost. Each operation gets the
 * database from CALLBACK using the stored context and passes it to the BaseDBHelper row helpers.
 * Insert also reads back the id of the new row with last_insert_rowid().
 */
package com.sytadex.go.toucher.diypoint2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytadex.go.touchhelperex.db.BaseDBHelper;
import com.sytadex.go.touchhelperex.db.TableOperations;
import com.sytadex.go.touchhelperex.db.TouchDbHelper;

/**
 * 设置自定义触屏点图片的数据库操作类
 */
public class DiyPointDatabase extends BaseDBHelper implements TableOperations {

	/**
	 * Schema hooks for this table; the same instance also supplies the database handle that every
	 * operation below uses.
	 */
	public static final TouchDbHelper.TableSchema CALLBACK = new TouchDbHelper.TableSchema() {

		@Override
		public void create(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS diy_point_table (" +
				"id INTEGER PRIMARY KEY autoincrement," + 
				"type INTEGER," +
				"date LONG," +
				"icon BLOB," + 
				"ext_attr1 STRING," + 
				"ext_attr2 STRING" + 
				")");
		}

		@Override
		public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			dropAndRecreate(db, oldVersion, newVersion);
		}
		
		private void dropAndRecreate(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade from version 7 or later leaves the table and its rows untouched.
			if (oldVersion < 7) {
				db.execSQL("DROP TABLE IF EXISTS " + "diy_point_table");
				create(db);
			}
		}
	};

	private Context context;

	public DiyPointDatabase(Context context) {
		this.context = context;
	}

	@Override
	public long insert(ContentValues values) {
		// Stays 0 when the read-back query throws or returns no row, so callers see 0 when the id
		// is unknown.
		long rowId = 0;
		insertRow(CALLBACK.getDatabase(context), 
						"diy_point_table",
						values);
		//获得刚插入的数据id
		Cursor lastRowCursor = null;
		try {
			// SELECT last_insert_rowid() FROM a table yields one row per table row, all with the
			// same value, so only the first row is read.
			lastRowCursor = CALLBACK.getDatabase(context).rawQuery("select last_insert_rowid() from " + "diy_point_table",
					null);
			if (lastRowCursor.moveToFirst()) {
				// The id is read as an int, so the long result holds at most an int value.
				rowId = lastRowCursor.getInt(0);
			}
		} catch (Exception e) {
		}finally{
			if (lastRowCursor != null) {
				lastRowCursor.close();
			}
		}

		return rowId;
	}

	@Override
	public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return queryRows(CALLBACK.getDatabase(context),
						 "diy_point_table",
						 projection,
						 selection,
						 selectionArgs,
						 sortOrder);
	}

	@Override
	public int delete(String selection, String[] selectionArgs) {
		return deleteRows(CALLBACK.getDatabase(context),
						"diy_point_table",
						selection,
						selectionArgs);
	}

	@Override
	public int update(ContentValues values, String selection, String[] selectionArgs) {
		return updateRows(CALLBACK.getDatabase(context),
						"diy_point_table",
						values,
						selection,
						selectionArgs);
	}
}
