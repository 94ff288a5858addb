/*
 * Stores settings as rows of one config table keyed by an integer id, with every value kept as
 * text. Ints are written as decimal text and parsed on read. A missing row, unparsable text or any
 * database error reads back as 0 or "", so callers can't tell an unset value from a stored zero or
 * empty string. Every access gets the shared database through schemaCreator, which TouchDbHelper
 * must have registered.
 */
package com.sytadex.go.touchhelperex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytadex.go.touchhelperex.db.TouchDbHelper.TableSchema;
import com.sytadex.go.utils.LogUtil;

public class ConfigDao {

	/**
	 * Registered in TouchDbHelper's table set, so this table is created together with the rest of
	 * the shared database.
	 */
	static final TableSchema schemaCreator = new TableSchema() {
		@Override
		public void create(SQLiteDatabase db) {
			db.execSQL("create table if not exists config_table (id INTEGER primary key,config_state TEXT)");
		}
	};

	private Context context;

	public ConfigDao(Context context) {
		this.context = context;
	}

	/**
	 * For example, a row with id 17 holding "33" yields 33; a row holding "abc", or no row at all,
	 * yields 0.
	 */
	public int readInt(int id) {
		Cursor cursor = null;
		try {
			cursor = schemaCreator.getDatabase(context).query(
					"config_table",
					new String[] { "config_state" },
					"id=?", new String[] { String.valueOf(id) },
					null, null, null);
			return parseIntFromCursor(cursor, id);
		} catch (Exception e) {
			LogUtil.logException("ConfigDao", e);
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public String readString(int id) {
		Cursor cursor = null;
		try {
			cursor = schemaCreator.getDatabase(context).query(
					"config_table",
					new String[] { "config_state" },
					"id=?", new String[] { String.valueOf(id) },
					null, null, null);
			return readStringFromCursor(cursor, id);
		} catch (Exception e) {
			LogUtil.logException("ConfigDao", e);
			return "";
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Called on a cursor that is already positioned before its first row. An empty result leaves
	 * the default "".
	 */
	private String readStringFromCursor(Cursor cursor, int id) {
		String value = "";
		if (cursor == null) {
			return value;
		}
		try {
			if (cursor.moveToFirst()) {
				value = cursor
						.getString(cursor
								.getColumnIndex("config_state"));
				return value;
			}
		} catch (Exception e) {
			LogUtil.logException("ConfigDao", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return value;
	}

	private int parseIntFromCursor(Cursor cursor, int id) {
		int iState = 0;
		if (cursor == null) {
			return iState;
		}
		try {
			if (cursor.moveToFirst()) {
				// Non-numeric text throws a NumberFormatException, which the catch below absorbs,
				// leaving 0.
				iState = Integer
						.parseInt(cursor.getString(cursor
								.getColumnIndex("config_state")));
				return iState;
			}
		} catch (Exception e) {
			LogUtil.logException("ConfigDao", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return iState;
	}

	public void writeInt(int id, int state) {
		try {
			String strState = String.valueOf(state);
			writeString(id, strState);
		} catch (Exception e) {
			LogUtil.logException("ConfigDao", e);
		}
	}

	public void writeString(int id, String state) {
		try {
			// delete it
			schemaCreator.getDatabase(context).delete(
					"config_table", "id=?",
					new String[] { String.valueOf(id) });
			// insert it
			ContentValues cv = new ContentValues();
			cv.put("id", id);
			// A null state is stored as the text "null", because String.valueOf turns null into
			// that word.
			cv.put("config_state", String.valueOf(state));
			schemaCreator.getDatabase(context).insert("config_table",
					null, cv);
		} catch (Exception e) {
			LogUtil.logException("ConfigDao", e);
		}
	}
}
