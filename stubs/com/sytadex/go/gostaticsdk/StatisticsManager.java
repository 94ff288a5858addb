// Stand-in for the maker's statistics SDK (gostaticsdk), which no registry serves. Nothing is sent:
// each record is kept in `records`, where a test can read it.
package com.sytadex.go.gostaticsdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.sytadex.go.gostaticsdk.beans.OptionBean;
import com.sytadex.go.gostaticsdk.utiltool.Machine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class StatisticsManager {
	public static String sIMEI = "";

	/** Every uploaded line, in order. */
	public static final List<String> records = Collections.synchronizedList(new ArrayList<String>());

	private static StatisticsManager sInstance;
	private static String sGoId;
	private boolean mLog;

	private StatisticsManager() {
	}

	public static synchronized StatisticsManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new StatisticsManager();
			sIMEI = Machine.getIMEI(context);
		}
		return sInstance;
	}

	public static void initBasicInfo(String packageName, String versionName, int versionCode, String providerAuthority) {
	}

	public void enableLog(boolean enable) {
		mLog = enable;
	}

	public void upLoadStaticData(String data) {
		keep(data);
	}

	public void uploadStaticData(int logId, int funId, String data, OnInsertDBListener listener) {
		keep(data);
	}

	public void uploadStaticDataForOptions(int logId, int funId, String data, OnInsertDBListener listener,
			OptionBean option) {
		keep(data);
	}

	public void upLoadBasicInfoStaticData(String androidId, boolean b1, boolean b2, String s,
			boolean firstRun, String data) {
		keep(data);
	}

	private void keep(String data) {
		records.add(data);
		if (mLog) {
			Log.d("StatisticsManager", data);
		}
	}

	/** An id made once per install and kept in the SDK's own preferences. */
	public static synchronized String getGOID(Context context) {
		if (sGoId == null) {
			SharedPreferences prefs = context.getSharedPreferences("gostaticsdk", Context.MODE_PRIVATE);
			sGoId = prefs.getString("goid", null);
			if (sGoId == null) {
				sGoId = UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString("goid", sGoId).commit();
			}
		}
		return sGoId;
	}

	/** The name of the process that this code runs in. */
	public static String getCurProcessName(Context context) {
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
		return Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null;
	}
}
