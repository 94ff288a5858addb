/*
 * Static helpers that read install information through InstallInfo and turn the stored install
 * time into a day count.
 */
package com.sytadex.go.toucher.util;

import android.content.Context;

/**
 * 获取安装相关工具类
 */
public class ToucherUtils {

	/**
	 * 判断之前是否安装过触手
	 */
	public static boolean isInstalledBefore(Context context) {

		return InstallInfo.isInstalledBefore(context);
	}

	/**
	 * 获取上个安装包安装触手的时间
	 */
	public static long getInstallTime(Context context) {
		return InstallInfo.getInstallTime(context);
	}

	/**
	 * 获取用户安装距离今天的天数
	 *
	 */
	public static int getDaysSinceInstall(Context context) {
		long daysSinceI = System.currentTimeMillis() - getInstallTime(context);
		daysSinceI = daysSinceI > 0 ? daysSinceI : 0;
		// A future install time is clamped to zero and the install day counts as day 1: 36 hours
		// ago gives 1 + 1 = 2.
		int daysSince = (int) ((daysSinceI / (24L * 3600 * 1000)) + 1);
		return daysSince;
	}
}
