/*
 * Helpers for a user-picked image and neither keeps state. getImagePath resolves a uri to a file
 * path, and rotateBitmap turns a decoded bitmap by a number of degrees, such as those
 * BitmapUtils.getExifRotation returns.
 */
package com.sytadex.go.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import com.sytadex.go.touchhelperex.db.CursorUtils;

/**
 * Helpers for a picked image: its file path and turning it upright.
 */
public class ImageFileUtils {

	/**
	 * The file path of a file:// uri, or the media store's data column of a content:// uri; null
	 * when neither gives one.
	 */
	public static String getImagePath(Uri uri, Context context) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			// Only the DATA column is requested, so column 0 is the path; any failure of the query
			// is logged and gives null.
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			LogUtil.logException("ImageFileUtils", e);
		} finally {
			// Closing in finally releases the cursor on every path, including the early return.
			CursorUtils.closeCursor(cursor);
		}
		return null;
	}

	/**
	 * Returns the bitmap turned by degrees (the source is recycled), or the same bitmap when there
	 * is nothing to turn.
	 */
	public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
		// Multiples of 360, including 0 and -360, need no turn; other negative values turn the
		// other way.
		if (degrees % 360 == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap can return the source itself when nothing changes, so only a distinct
		// source is recycled and the returned bitmap stays usable.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}
}
