// Stand-in for the maker's ad SDK: where an ad image is cached, one file per URL.
package com.evrotia.commerce.ad.manager;

import android.os.Environment;

import java.io.File;

public class AdImageManager {
	public static String getImagePath(String url) {
		File dir = new File(Environment.getExternalStorageDirectory(), "ad/images");
		return new File(dir, Integer.toHexString(url == null ? 0 : url.hashCode())).getAbsolutePath();
	}
}
