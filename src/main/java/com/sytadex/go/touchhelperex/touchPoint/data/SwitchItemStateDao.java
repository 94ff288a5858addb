/*
 * Owns switch_item_state_table, where each row records which switch id sits on which side of which
 * widget, plus an in-display-area value. The static migrations schema creates the table and
 * rebuilds it on upgrades from versions below 2. The insert, query, delete and update methods
 * forward to BaseDBHelper helpers on the database that migrations provides on each call.
 */
package com.sytadex.go.touchhelperex.touchPoint.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytadex.go.touchhelperex.db.BaseDBHelper;
import com.sytadex.go.touchhelperex.db.TableOperations;
import com.sytadex.go.touchhelperex.db.TouchDbHelper.TableSchema;

public class SwitchItemStateDao extends BaseDBHelper implements TableOperations {

	private Context context;

	// 开关状态表格名
	private static final String SWITCH_ITEM_STATE_TABLE = "switch_item_state_table";
	// 开关侧字段
	private static final String SWITCH_SIDE = "switch_side";
	// 开关ID字段
	private static final String SWITCH_ID = "switch_id";
	// 开关是否在展示框
	private static final String IN_DISPLAY_AREA = "in_display_area";

	// 桌面ID
	private static final String WIDGET_ID = "widget_id";

	public SwitchItemStateDao(Context context) {
		this.context = context;
	}

	/**
	 * Sqlite数据库迁移类
	 */
	public static final TableSchema migrations = new TableSchema() {
		@Override
		public void create(SQLiteDatabase sqLiteDatabase) {

			// 创建配置项状态数据库
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS ");
			sb.append(SWITCH_ITEM_STATE_TABLE);
			sb.append(" (id INTEGER PRIMARY KEY autoincrement,");

			sb.append(WIDGET_ID);
			sb.append(" int,"); // 小部件id
			sb.append(SWITCH_SIDE);
			sb.append(" int,"); // 开关侧
			sb.append(SWITCH_ID);
			sb.append(" int,"); // 开关状态id
			sb.append(IN_DISPLAY_AREA);
			sb.append(" int)"); // 开关在显示区
			String sql = sb.toString();
			sqLiteDatabase.execSQL(sql);

		}

		@Override
		public void upgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
			recreateIfOld(sqLiteDatabase, oldVersion, newVersion);
		}

		/**
		 * 如果用户从2以下的版本覆盖安装,则覆盖重建库.
		 */
		private void recreateIfOld(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
			// Upgrades from version 1 or lower drop the table with all its rows and create it
			// again; from version 2 on, this step does nothing.
			if (oldVersion < 2) {
				StringBuilder sb = new StringBuilder();
				sb.append("DROP TABLE IF EXISTS ");
				sb.append(SWITCH_ITEM_STATE_TABLE);
				sqLiteDatabase.execSQL(sb.toString());
				// Reuses create, so the rebuilt table gets the current columns.
				create(sqLiteDatabase);
			}
		}

	};

	@Override
	public long insert(ContentValues values) {
		// Each call fetches the database from migrations with the stored context rather than
		// caching it.
		SQLiteDatabase db = migrations.getDatabase(context);
		return insertRow(db, SWITCH_ITEM_STATE_TABLE, values);
	}

	@Override
	public Cursor query(String[] project, String selection, String selArgs[], String sortOrder) {
		SQLiteDatabase database = migrations.getDatabase(context);
		return queryRows(database, SWITCH_ITEM_STATE_TABLE, project, selection, selArgs, sortOrder);
	}

	@Override
	public int delete(String where, String[] whereArgs) {
		SQLiteDatabase database = migrations.getDatabase(context);
		return deleteRows(database, SWITCH_ITEM_STATE_TABLE, where, whereArgs);
	}

	@Override
	public int update(ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = migrations.getDatabase(context);
		return updateRows(db, SWITCH_ITEM_STATE_TABLE, values, where, whereArgs);
	}

}
