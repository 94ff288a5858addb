// Stand-in for the maker's jb.ga0 commerce utilities: an SQLite helper whose subclasses name their
// tables and upgrades.
package com.jb.ga0.commerce.util.io;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public abstract class DataBaseHelper extends SQLiteOpenHelper {

	public DataBaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	public abstract void onCreateTables(SQLiteDatabase db);

	public abstract void onAddUpgrades(ArrayList<Upgrade> upgrades);

	public abstract String getDbName();

	public abstract int getDbCurrentVersion();

	@Override
	public void onCreate(SQLiteDatabase db) {
		onCreateTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		ArrayList<Upgrade> upgrades = new ArrayList<Upgrade>();
		onAddUpgrades(upgrades);
		for (Upgrade upgrade : upgrades) {
			if (upgrade.version > oldVersion && upgrade.version <= newVersion) {
				upgrade.onUpgrade(db);
			}
		}
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
		return getReadableDatabase().query(table, columns, selection, selectionArgs, null, null, orderBy);
	}

	public long insert(String table, ContentValues values) {
		return getWritableDatabase().insert(table, null, values);
	}

	public int update(String table, ContentValues values, String where, String[] whereArgs) {
		return getWritableDatabase().update(table, values, where, whereArgs);
	}

	public int delete(String table, String where, String[] whereArgs) {
		return getWritableDatabase().delete(table, where, whereArgs);
	}

	/** One schema step: run when the database goes from below `version` to it or above. */
	public abstract static class Upgrade {
		public final int version;

		protected Upgrade(int version) {
			this.version = version;
		}

		public abstract void onUpgrade(SQLiteDatabase db);
	}
}
