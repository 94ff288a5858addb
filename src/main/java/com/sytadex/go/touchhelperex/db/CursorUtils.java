/*
 * Closes a cursor without caring whether it exists, so it can sit in a finally block whether or
 * not the query returned a cursor.
 */
package com.sytadex.go.touchhelperex.db;

import android.database.Cursor;

/**
 * Cursor helpers for the data handlers.
 */
public class CursorUtils {

	/**
	 * Closes the cursor; a null or already closed cursor is left alone.
	 */
	public static void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
}
