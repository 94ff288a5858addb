/*
 * Static helpers that join two strings with a semicolon, read an installed package's version name
 * or code, and open a URL in whatever activity handles ACTION_VIEW.
 */
package com.sytadex.go.toucher.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.sytadex.go.utils.LogUtil;

public class AppUtils2 {
	
	/**
	 * Null arguments become the text "null" through string concatenation, so join("a", null) gives
	 * "a;null".
	 */
	public static String join(String value1, String value2) {
		return value1 + ";" + value2;
	}

	/**
	 * Returns an empty string when the package is not installed or declares no version name.
	 */
	public static String getVersionName(Context context, String pkgName) {
		String versionName = "";
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(pkgName, 0);
			if (packageInfo.versionName != null
					&& packageInfo.versionName.length() > 0) {
				versionName = packageInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * Returns 0 when the package is not installed.
	 */
	public static int getVersionCode(Context context, String pkgName){
		int versionCode = 0;
		
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
			
			if (packageInfo.versionCode != 0) {
				versionCode = packageInfo.versionCode;
			}
			
			return versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	
	/**
	 * 打开一个网址.
	 */
	public static boolean openUrl(Context context, String url) {
		boolean isSucceed = false;
		if (url == null) {
			return isSucceed;
		}

		Uri uri = Uri.parse(url);
		if (uri != null) {
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			// NEW_TASK is required when context is not an Activity, such as an application
			// context; without it startActivity throws.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(i);
				// Set only after startActivity returns; a missing handler or any other exception
				// is logged and leaves the result false.
				isSucceed = true;
			} catch (ActivityNotFoundException activityNotFoundException) {
				LogUtil.logException("SuperWidget", activityNotFoundException);
			} catch (Exception exception) {
				LogUtil.logException("SuperWidget", exception);
			}
		}
		return isSucceed;
	}
}
