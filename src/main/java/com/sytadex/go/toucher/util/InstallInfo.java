package com.sytadex.go.toucher.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Install facts of this app, read from the package manager.
 */
public class InstallInfo {

	/**
	 * True when the app has been updated over an earlier install, i.e. the current package
	 * is not the first one that was installed.
	 */
	public static boolean isInstalledBefore(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null && info.lastUpdateTime != info.firstInstallTime;
	}

	/**
	 * Time of the first install, kept across updates; 0 when it cannot be read.
	 */
	public static long getInstallTime(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null ? info.firstInstallTime : 0;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
