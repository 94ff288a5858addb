/*
 * Defines and accesses the SQLite table of the user's point apps, shortcuts and widgets, one row
 * per item with package, class, order, type, intent, icon, folder id, widget id and container. The
 * static migrations schema creates the full table and, on upgrade, adds the columns that older
 * versions lacked. The CRUD methods forward to BaseDBHelper helpers on a database obtained from
 * migrations on each call.
 */
package com.sytadex.go.touchhelperex.touchPoint.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytadex.go.touchhelperex.db.BaseDBHelper;
import com.sytadex.go.touchhelperex.db.TableOperations;
import com.sytadex.go.touchhelperex.db.TouchDbHelper;
import com.sytadex.go.touchhelperex.db.TouchDbHelper.TableSchema;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.utils.LogUtil;

/**
 * 桌面用户常用APP数据库中各个表定义信息
 */
public class PointAppsDbHelper extends BaseDBHelper implements TableOperations {

	/**
	 * Used only to obtain the database; execSql does nothing while it is null.
	 */
	private Context context;

	// 常用app表格名
	private static final String TOUCHHELPER_POINT_APPS_ITEM_TABLE = "touchhelper_point_apps_item_table";
	// app包名
	private static final String PKG_NAME = "pkg_name";
	// app名称
	private static final String APP_NAME = "app_name";
	// app主Activity名称
	private static final String MAIN_CLASS_NAME = "main_class_name";
	// app在桌面的次序
	private static final String APP_INDEX = "app_index";
	// 快捷方式的intent
	private static final String APP_INTENT = "app_intent";
	// 快捷方式的图标
	private static final String SHORTCUT_ICON = "shortcut_icon";
	// 项的类型
	private static final String ITEM_TYPE = "item_type";
	// 文件夹的关键字
	private static final String FOLDER_ID = "folder_id";
	// appwidgetID
	private static final String APP_WIDGETID = "app_widget_id";
	// 指示widget在那一页
	private static final String APP_CONTAINER_ID = "app_container_id";

	public PointAppsDbHelper(Context context) {
		this.context = context;
	}

	/**
	 * Sqlite数据库迁移类
	 */
	public static final TableSchema migrations = new TableSchema() {
		// The created table already has every column that the upgrade steps add one at a time.
		@Override
		public void create(SQLiteDatabase sqLiteDatabase) {

			// 创建常用应用数据库
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS ");
			sb.append(TOUCHHELPER_POINT_APPS_ITEM_TABLE);
			sb.append(" (id INTEGER PRIMARY KEY autoincrement,");

			sb.append(PKG_NAME);
			sb.append(" TEXT,"); // 包名
			sb.append(APP_NAME);
			sb.append(" TEXT,"); // 应用名称
			sb.append(MAIN_CLASS_NAME);
			sb.append(" TEXT,"); // 主Activity类名
			sb.append(APP_INDEX);
			sb.append(" INTEGER,"); // app在桌面的次序
			sb.append(ITEM_TYPE);
			sb.append(" INTEGER,"); // app项的类型
			sb.append(APP_INTENT);
			sb.append(" TEXT,"); // 快捷方式的intent
			sb.append(SHORTCUT_ICON);
			sb.append(" BLOB,");// app的图标(from byte[])
			sb.append(FOLDER_ID);
			sb.append(" LONG,");
			sb.append(APP_WIDGETID);
			sb.append(" INTEGER,");
			sb.append(APP_CONTAINER_ID);
			sb.append(" INTEGER)");
			String sql = sb.toString();
			sqLiteDatabase.execSQL(sql);

		}

		@Override
		public void upgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
			// Each step checks its own version range, so one upgrade can run several. From version
			// 5 it adds the container column with value 2, the item type, intent and icon columns,
			// the folder id column and the widget id column; from version 9 it adds only the
			// widget id column.
			addAppContainerColumn(sqLiteDatabase, oldVersion, newVersion);
			addItemTypeColumns(sqLiteDatabase, oldVersion, newVersion);
			addFolderIdColumn(sqLiteDatabase, oldVersion, newVersion);
			addAppWidgetIdColumn(sqLiteDatabase, oldVersion, newVersion);
		}
		
		protected void addAppContainerColumn(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Versions 1 to 3 pass container 1 to addColumn and set point_apps_is_modified_key_1;
			// versions 4 to 6 use container 2 and point_apps_is_modified_key_2; version 0 and
			// versions 7 or later skip this step.
			if (oldVersion <= 6 && oldVersion >= 1) {
				Context appContext = TouchHelperApplication.getAppContext();
				SharedPreferences preferences = appContext.getSharedPreferences("config_file", 7);
				if (oldVersion <= 3) {
					// 升级时，所有的app都放在container 1
					TouchDbHelper.addColumn(db, TOUCHHELPER_POINT_APPS_ITEM_TABLE, APP_CONTAINER_ID, "INTEGER", String.valueOf(1));
					// commit writes the flag synchronously, so it is stored before the upgrade
					// goes on.
					preferences.edit().putBoolean("point_apps_is_modified_key_1", true).commit();
				} else {// 升级时，所有的app都放在container 2
					TouchDbHelper.addColumn(db, TOUCHHELPER_POINT_APPS_ITEM_TABLE, APP_CONTAINER_ID, "INTEGER", String.valueOf(2));
					preferences.edit().putBoolean("point_apps_is_modified_key_2", true).commit();
				}
			}
		}

		protected void addItemTypeColumns(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Versions 1 to 7 gain the item type (given 1), the intent text (given an empty
			// string) and the icon blob (given null).
			if (oldVersion < 8 && oldVersion >= 1) {
				TouchDbHelper.addColumn(db, TOUCHHELPER_POINT_APPS_ITEM_TABLE, ITEM_TYPE, "INTEGER", String
						.valueOf(1));
				TouchDbHelper.addColumn(db, TOUCHHELPER_POINT_APPS_ITEM_TABLE, APP_INTENT, "text", "");
				TouchDbHelper.addColumn(db, TOUCHHELPER_POINT_APPS_ITEM_TABLE, SHORTCUT_ICON, "BLOB", null);
			}

		}

		protected void addFolderIdColumn(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (oldVersion < 9 && oldVersion >= 1) {
				// Versions 1 to 8 gain folder_id with no value given.
				TouchDbHelper.addColumn(db, TOUCHHELPER_POINT_APPS_ITEM_TABLE, FOLDER_ID, "LONG", null);
			}
		}

		protected void addAppWidgetIdColumn(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (oldVersion < 10 && oldVersion >= 1) {
				// Versions 1 to 9 gain app_widget_id, given -1.
				TouchDbHelper.addColumn(db, TOUCHHELPER_POINT_APPS_ITEM_TABLE, APP_WIDGETID, "INTEGER", String.valueOf(-1));
			}
		}

		
	};

	@Override
	public long insert(ContentValues values) {
		// The database is fetched on every call rather than kept in a field.
		SQLiteDatabase db = migrations.getDatabase(context);
		return insertRow(db, TOUCHHELPER_POINT_APPS_ITEM_TABLE, values);
	}

	@Override
	public Cursor query(String[] project, String selection, String selArgs[], String sortOrder) {
		SQLiteDatabase database = migrations.getDatabase(context);
		return queryRows(database, TOUCHHELPER_POINT_APPS_ITEM_TABLE, project, selection, selArgs, sortOrder);
	}

	@Override
	public int delete(String where, String[] whereArgs) {
		SQLiteDatabase database = migrations.getDatabase(context);
		return deleteRows(database, TOUCHHELPER_POINT_APPS_ITEM_TABLE, where, whereArgs);
	}

	@Override
	public int update(ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = migrations.getDatabase(context);
		return updateRows(db, TOUCHHELPER_POINT_APPS_ITEM_TABLE, values, where, whereArgs);
	}

	public void execSql(String sql) {
		// A null context or statement is ignored; any SQL error is logged and not rethrown.
		if (context == null || sql == null) {
			return;
		}
		try {
			SQLiteDatabase db = migrations.getDatabase(context);
			db.execSQL(sql);
		} catch (Exception e) {
			LogUtil.logException("TPAPPsDBHelper", e);
		}
	}
}
