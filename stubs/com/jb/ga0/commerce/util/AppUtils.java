// Stand-in for the maker's jb.ga0 commerce utilities: the name of the current process.
package com.jb.ga0.commerce.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;

public class AppUtils {
	public static String getCurrProcessName(Context context) {
		if (context != null) {
			int pid = Process.myPid();
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
			if (processes != null) {
				for (ActivityManager.RunningAppProcessInfo info : processes) {
					if (info.pid == pid) {
						return info.processName;
					}
				}
			}
		}
		return Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null;
	}
}
