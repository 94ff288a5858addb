/*
 * Provides one shared SQLite helper for the dynamic-load plugin database. On creation it builds
 * only the download table from DownloadTable's SQL. The version stays at 1 and no upgrade steps
 * are registered.
 */
package com.evrotia.commerce.dynamicload4net.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jb.ga0.commerce.util.io.DataBaseHelper;

import java.util.ArrayList;

/**
 * 动态加载插件的数据库<br>
 */
public class DLDatabaseHelper extends DataBaseHelper {

	private static final String DATABASE_NAME = "dynamicload.db";

	private static DLDatabaseHelper sInstance;

	public static final int DB_VERSION_MAX = 1;

	private DLDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, DB_VERSION_MAX);
	}

	/**
	 * Returns the one lazily created instance. Once it exists, later calls ignore their context
	 * argument.
	 */
	public static DLDatabaseHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DLDatabaseHelper(context);
		}
		return sInstance;
	}

	@Override
	public void onCreateTables(SQLiteDatabase db) {
		db.execSQL(DownloadTable.CREATETABLESQL);
	}

	@Override
	public void onAddUpgrades(ArrayList<Upgrade> upgrades) {
		return;
	}

	@Override
	public String getDbName() {
		return DATABASE_NAME;
	}

	@Override
	public int getDbCurrentVersion() {
		return DB_VERSION_MAX;
	}

}
