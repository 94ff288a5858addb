/*
 * Wraps ActivityManager to list the packages of background processes, stop those packages, and
 * report free memory. The set returned by getRunningAppPackages leaves out foreground and visible
 * processes and a few excluded package names, and it is meant to be passed to killBackgroundApps.
 */
package com.sytadex.go.touchhelperex.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.sytadex.go.utils.LogUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 
 * 类描述:进程管理 
 * 
 */
public class TaskManager {

	private ActivityManager mActivityManager;

	public TaskManager(Context context){
		// With a null context the manager stays null; killBackgroundApps then does nothing and
		// getAvailableMemory returns 0.
		if (context != null){
			mActivityManager = (ActivityManager) 
				context.getSystemService(Context.ACTIVITY_SERVICE);
		}
	}
	
	public Set getRunningAppPackages(){
		// A set, so a package loaded in several processes is listed only once.
		Set packages = new HashSet();
		
		List<ActivityManager.RunningAppProcessInfo> processes = mActivityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// 跳过前台和可见进程
			if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					|| process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
				continue;
			}
			String[] pkgs = process.pkgList;
			if (pkgs != null) {
				for (int i = 0, length = pkgs.length; i < length; i++) {
					String pkg = pkgs[i];
					
					// Skips any package whose name contains the theme prefix, plus two exact
					// package names.
					if (!pkg.contains("com.sytadex.go.touchhelperex.theme")
							&& !pkg.equals("com.sytadex.go.toucherpro")
							&& !pkg.equals("com.sytadex.go.launcherex")) {
						packages.add(pkg);
					}
				}
			}
		}

		return packages;
	}
	
	public void killBackgroundApps(Set runningAppPackages) {
		int version = Build.VERSION.SDK_INT;
		if (runningAppPackages != null && mActivityManager != null) {
			try {
				Iterator iterator = runningAppPackages.iterator();
				while (iterator.hasNext()) {
					String pkg = (String) iterator.next();
					// FROYO and later use killBackgroundProcesses, and older releases use
					// restartPackage.
					if (version >= Build.VERSION_CODES.FROYO) {
						mActivityManager.killBackgroundProcesses(pkg);
					} else {
						mActivityManager.restartPackage(pkg);
					}
				}
			} catch (Exception e) {
				LogUtil.logException("TaskManager", e);
			}
		}
	}
	
	/**
	 * 单位：M
	 */
	public float getAvailableMemory() {
		float result = 0;
		if (mActivityManager != null) {
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			mActivityManager.getMemoryInfo(memoryInfo);
			// availMem is in bytes; 536870912 bytes becomes 512.0.
			result = (float) memoryInfo.availMem / 1024 / 1024;
		}
	
		return result;
	}

}
