// Stand-in for the maker's commerce SDK utilities: an installed package's version code, -1 when it
// is not installed.
package com.evrotia.commerce.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {
	public static int getVersionCode(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}
}
