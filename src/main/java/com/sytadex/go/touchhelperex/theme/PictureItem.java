package com.sytadex.go.touchhelperex.theme;

import android.graphics.Bitmap;

/**
 * A theme entry backed by pictures. Its key is whatever the creator stores in key, and may be
 * null.
 */
public class PictureItem extends ThemeInfo {
	public int type;
	public String path;
	public Bitmap icon;
	public String key;
	public Bitmap thumbnail;
	/**
	 * -1 means no position has been assigned yet.
	 */
	public int position = -1;
	/**
	 * Resource name of the point image; path holds that of its pressed image.
	 */
	public String packageName2;
	public String name;
	public String previewName;
	public String bgKey;
	public int origin;
	public int kind;

	/**
	 * Defaults to type 2 and order 1.
	 */
	public PictureItem() {
		order = 1;
		type = 2;
	}

	public PictureItem(int type) {
		order = 1;
		this.type = type;
	}

	@Override
	public String getKey() {

		return key;
	}
}
