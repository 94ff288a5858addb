// Stand-in for the maker's commerce SDK utilities: its ad-image loader. It downloads nothing; it
// decodes the image already cached at the given path, or answers null.
package com.evrotia.commerce.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ThemeSelector {
	public static Bitmap loadBitmap(Context context, String url, String cachePath) {
		if (cachePath == null || !new File(cachePath).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(cachePath);
	}
}
