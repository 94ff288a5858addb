/*
 * Owns the app's single SQLite database file. It builds the schema from a fixed set of registered
 * TableSchema callbacks and forwards create, upgrade and downgrade to each of them. Schemas get
 * the database through TableSchema.getDatabase, which rejects any schema not registered, and then
 * through the synchronized static getDatabase. That method opens the file lazily, reopens it if
 * the file has been removed, and keeps it in a static field shared by every caller. addColumn lets
 * an upgrade add a column only when the column is absent.
 */
package com.sytadex.go.touchhelperex.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sytadex.go.toucher.tab.TabDatabase;
import com.sytadex.go.toucher.diypoint2.DiyPointDatabase;
import com.sytadex.go.toucher.folder2.FolderItemDao;
import com.sytadex.go.touchhelperex.custompanel.storage.PanelItemDao;
import com.sytadex.go.touchhelperex.touchPoint.data.PointAppsDbHelper;
import com.sytadex.go.touchhelperex.touchPoint.data.SwitchItemStateDao;
import com.sytadex.go.utils.LogUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

/**
 * use to manipulate SQLite database
 * 
 */
public class TouchDbHelper extends SQLiteOpenHelper {
	private volatile static SQLiteDatabase database;
	private volatile static TouchDbHelper instance;
	
	/**
	 * Holds the schemas allowed to use the database. The lifecycle callbacks walk it in HashSet
	 * order, which is unspecified, so no schema's create may depend on another table already
	 * existing.
	 */
	private static final HashSet registeredTables;
	/**
	 * Passed to SQLiteOpenHelper. Raising it makes the next open run onUpgrade on every registered
	 * schema.
	 */
	private static int version = 10;
	public static String dbName = "go_touch.db";
	
	/**
	 * The path under the package's usual data directory; the existence check below asks the
	 * context for the real one.
	 */
	public static final String dbPath = "/data/data/com.sytadex.go.toucherpro/databases/" + dbName;
	
	static {
		registeredTables = new HashSet(1);
		registeredTables.add(ConfigDao.schemaCreator);
		registeredTables.add(PointAppsDbHelper.migrations);
		registeredTables.add(SwitchItemStateDao.migrations);
		registeredTables.add(PanelItemDao.CALLBACK);
		registeredTables.add(TabDatabase.CALLBACK);
		registeredTables.add(DiyPointDatabase.CALLBACK);
		registeredTables.add(FolderItemDao.upgrader);
	}

	private TouchDbHelper(Context context, String databaseName, int version) {
		super(context, databaseName, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		Iterator iterator = registeredTables.iterator();
		while (iterator.hasNext()) {
			TableSchema table = (TableSchema)iterator.next();
			table.create(database);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Iterator iterator = registeredTables.iterator();
		while (iterator.hasNext()) {
			TableSchema table = (TableSchema)iterator.next();
			table.upgrade(database, oldVersion, newVersion);
		}
	}

	/**
	 * Overriding this replaces SQLiteOpenHelper's default, which throws on a downgrade. Here each
	 * schema's downgrade runs, and the base version does nothing.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Iterator iterator = registeredTables.iterator();
		while (iterator.hasNext()) {
			TableSchema table = (TableSchema)iterator.next();
			table.downgrade(db, oldVersion, newVersion);
		}
	}

	public static synchronized SQLiteDatabase getDatabase(Context context) {
		// A deleted database file forces a new helper and a new open, which recreates the file and
		// runs onCreate.
		if (instance == null || !context.getDatabasePath(dbName).exists()) {
			openDatabase(context);
		}
		return database;
	}

	private static void openDatabase(Context context) {
		instance = new TouchDbHelper(context, dbName, version);
		try {
			// If a writable open fails, a read-only open is tried. If both fail, database keeps
			// its previous value, which is null before the first successful open.
			database = instance.getWritableDatabase();
		} catch (Exception e) {
			try {
				database = instance.getReadableDatabase();
			} catch (Exception e1) {
				LogUtil.logException("SQLiteManager", e1);
			}
			LogUtil.logException("SQLiteManager", e);
		}
	}

	public static void addColumn(SQLiteDatabase database, String tb_name, String column_name, String column_type, String default_value) {
		if (!columnExists(database, tb_name, column_name)) {
			// The ALTER and the fill share one transaction. On an exception the trace is printed
			// and the transaction ends unsuccessful, so both are rolled back.
			database.beginTransaction();
			try {
			    database.execSQL("ALTER TABLE " + tb_name + " ADD " + column_name + " " + column_type);
				if (default_value != null) {
					// Example: addColumn(db, "t", "note", "text", "x") runs "ALTER TABLE t ADD
					// note text" and then "update t set note = 'x'". Only the exact lowercase type
					// "text" gets quotes; for any other type the value is inserted unquoted.
					String value = column_type.equals("text") ? "'" + default_value + "'" : default_value;
					database.execSQL("update " + tb_name + " set " + column_name + " = " + value);
				}
				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
			}
		}
	}

	private static boolean columnExists(SQLiteDatabase database, String tableName, String columnName) {
		Cursor c = null;
		try {
			// Selecting a column or table that doesn't exist throws, and that case is reported as
			// false.
			c = database.query(tableName, new String[] { columnName }, null, null, null, null, null);
			int index = (c != null) ? c.getColumnIndex(columnName) : -1;
			return (index >= 0);
		} catch (Exception e) {
			Log.i("TPAPPsDBHelper", "isExistColumnInTable has exception");
			return false;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Base for the registered schemas: create must be implemented, while upgrade and downgrade do
	 * nothing unless overridden.
	 */
	public static abstract class TableSchema {
		public SQLiteDatabase getDatabase(Context context) {
			checkRegistered();
			return TouchDbHelper.getDatabase(context);
		}

		public abstract void create(SQLiteDatabase db);

		public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

		public void downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

		/**
		 * The instance must be one of those added in the static block, or its first database
		 * access throws.
		 */
		private void checkRegistered() {
			if (!TouchDbHelper.registeredTables.contains(this)) {
				throw new RuntimeException("Client is not registed!");
			}
		}
	}
}
