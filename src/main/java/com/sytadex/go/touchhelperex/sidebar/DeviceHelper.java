/*
 * Returns 0.04 when Build.BRAND contains "samsung" in any letter case, and 0.02 otherwise,
 * including when the brand is null.
 */
package com.sytadex.go.touchhelperex.sidebar;

import android.content.Context;
import android.os.Build;

public class DeviceHelper {

	/**
	 * 屏幕比率：三星手机为0.04，其余为0.02
	 */
	public static float getBrandRatio(Context context) {
		String brand = android.os.Build.BRAND;
		if (brand != null) {
			if (brand.toLowerCase().contains("samsung")) {
				return 0.04f;
			} else {
				return 0.02f;
			}
		}

		return 0.02f;
	}
}
