/*
 * Contract for table-level insert, query, delete and update, with selections bound through
 * argument arrays.
 */
package com.sytadex.go.touchhelperex.db;

import android.content.ContentValues;
import android.database.Cursor;

public interface TableOperations
{
	public long insert(ContentValues values);

	public Cursor query(String[] projection, String selection,
			String[] selectionArgs, String sortOrder);

	public int delete(String selection, String[] selectionArgs);

	public int update(ContentValues values, String selection, String[] selectionArgs);
}
