/*
 * Runs a periodic update check driven by an RTC_WAKEUP alarm whose broadcast is handled by the
 * inner receiver. When the alarm fires with network available, the receiver runs checkUpdate.
 * Otherwise it sets a preference flag, and the next connectivity broadcast that finds the network
 * up runs the check 30 seconds later. checkUpdate does the work at most once per eight hours,
 * judged by a time stored in preferences: it posts delayed messages for statistics uploads and a
 * theme scan, calls checkThemes directly, and re-arms the alarm for whatever remains of the
 * interval. The constructor registers the receiver and cancelAll unregisters it, so cancelAll must
 * come after construction and be called only once.
 */
package com.sytadex.go.touchhelperex.db;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;

import com.sytadex.go.gostaticsdk.utiltool.Machine;
import com.sytadex.go.toucher.network.NetworkMonitor;
import com.sytadex.go.touchhelperex.advert.ToucherStatisticsManager;
import com.sytadex.go.touchhelperex.global.TouchHelperApplication;
import com.sytadex.go.touchhelperex.theme.ThemeBannerScanner;
import com.sytadex.go.touchhelperex.theme.ThemeManager;
import com.sytadex.go.touchhelperex.themescan.utils.AppUtils2;
import com.sytadex.go.utils.DeviceUtils;
import com.sytadex.go.utils.LogUtil;
import com.sytadex.go.utils.PrefsUtil;

import java.util.HashMap;

public final class ScheduleTaskHandler {

	private Context context;

	private AlarmManager alarmManager;

	/**
	 * Alarm PendingIntents keyed by action, so cancelAll can cancel them. Only the update-check
	 * action is ever stored, so the map holds at most one entry.
	 */
	private final HashMap pendingIntents = new HashMap(2);

	private TaskReceiver receiver;

	public Handler handler = new Handler();

	public ScheduleTaskHandler(Context context) {
		this.context = context;
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.iubang.intent.action.go_touch.AUTO_CHECK_UPDATE");
		filter.addAction("com.evrotia.intent.action.ACTION_TIDY_DATA");
		receiver = new TaskReceiver();
		this.context.registerReceiver(receiver, filter);
		IntentFilter ni = new IntentFilter();
		ni.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The same receiver is registered twice, once per filter. The single unregisterReceiver
		// call in cancelAll removes both registrations.
		this.context.registerReceiver(receiver, ni);
	}

	/**
	 * 注册定时任务
	 */
	public void scheduleCheckUpdate() {
		// The first check fires ten seconds from now.
		scheduleAlarm(1000 * 10);
	}

	/**
	 * 调用系统alarm
	 * 
	 * @param time
	 */
	private void scheduleAlarm(long time) {
		try {
			time = System.currentTimeMillis() + time;
			Intent it = new Intent(
					"com.iubang.intent.action.go_touch.AUTO_CHECK_UPDATE");
			// The same action and request code 0 yield a matching PendingIntent on each call.
			// Re-scheduling therefore replaces the earlier alarm rather than adding another, and
			// the map entry is overwritten too.
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, it, 0);
			alarmManager.set(AlarmManager.RTC_WAKEUP, time, pi);
			pendingIntents.put(
					"com.iubang.intent.action.go_touch.AUTO_CHECK_UPDATE", pi);
		} catch (Exception e) {
			LogUtil.logErrorMessage("ScheduleTaskHandler",
					"startCheckUpdateTask error:" + e.getMessage());
		}
	}

	public synchronized void cancelAll() {
		java.util.Iterator it = pendingIntents.values().iterator();
		while (it.hasNext()) {
			alarmManager.cancel((PendingIntent) it.next());
		}
		pendingIntents.clear();
		context.unregisterReceiver(receiver);
	}

	/**
	 * 定时更新任务
	 */
	private void checkUpdate() {
		long delay = 8 * DateUtils.HOUR_IN_MILLIS;
		long now = System.currentTimeMillis();
		long lastCheckTime = getLastCheckTime();
		long delayTime = delay;
		// Runs now when no time is stored, when eight hours have passed, or when the stored time
		// is not before now. Example: a last check three hours ago gives newTime of 3 h, so the
		// alarm is re-armed for 5 h; after a run, it is re-armed for the full 8 h.
		if (lastCheckTime == 0 || now - lastCheckTime >= delay
				|| now - lastCheckTime <= 0) {
			setLastCheckTime(now);

			// Message 4 uploads basic info after 1000 ms, message 5 uploads statistics after 1000
			// ms, and message 3 starts the theme scan after 600 ms, so the scan is handled first.
			taskHandler.sendEmptyMessageDelayed(4, 1000);
			ThemeManager.getInstance().checkThemes(context, false);
			taskHandler.sendEmptyMessageDelayed(5, 1000);
			taskHandler.sendEmptyMessageDelayed(3, 600);
		} else {
			long newTime = now - lastCheckTime;
			if (newTime > 0) {
				delayTime = delay - newTime;
			}
		}
		scheduleAlarm(delayTime);
	}

	private boolean isAutoCheckEnabled() {
		boolean enabled = false;
		SharedPreferences pref = context.getSharedPreferences("autocheck",
				Context.MODE_PRIVATE);
		if (pref != null) {
			enabled = pref.getBoolean("check", false);
		}
		return enabled;
	}

	private void setAutoCheckEnabled(boolean enabled) {
		SharedPreferences pref = context.getSharedPreferences("autocheck",
				Context.MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor e = pref.edit();
			e.putBoolean("check", enabled);
			e.commit();
		}
	}

	private long getLastCheckTime() {
		long time = 0;
		SharedPreferences pref = context.getSharedPreferences("autocheck",
				Context.MODE_PRIVATE);
		if (pref != null) {
			time = pref.getLong("check_time", 0);
		}
		return time;
	}

	private void setLastCheckTime(long time) {
		SharedPreferences pref = context.getSharedPreferences("autocheck",
				Context.MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor e = pref.edit();
			e.putLong("check_time", time);
			e.commit();
		}
	}

	/**
	 * Writes to the same autocheck preferences as the check time, but through the application
	 * instance rather than the stored context.
	 */
	private void saveStartTime() {
		try {
			Context context = TouchHelperApplication.getInstance();
			final SharedPreferences.Editor edit = context
					.getSharedPreferences("autocheck", Context.MODE_PRIVATE)
					.edit();
			edit.putLong("STARTTIME", System.currentTimeMillis());
			edit.commit();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private class TaskReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			try {
				if (action
						.equals("com.iubang.intent.action.go_touch.AUTO_CHECK_UPDATE")) {
					if (NetworkMonitor.getInstance(ScheduleTaskHandler.this.context)
							.isNetworkAvailable()) {
						// The fired alarm is no longer pending, so its entry is dropped, and
						// scheduleAlarm inside checkUpdate puts a new one back. When offline, no
						// alarm is re-armed here, and the next check depends on the connectivity
						// branch below.
						pendingIntents.remove(action);
						checkUpdate();
					} else {
						// no network yet: run the check once connectivity returns
						setAutoCheckEnabled(true);
					}
					// Records the time of every alarm delivery, whether or not the network is
					// available.
					saveStartTime();
				} else if (action
						.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					if (NetworkMonitor.getInstance(ScheduleTaskHandler.this.context)
							.isNetworkAvailable()
							&& isAutoCheckEnabled()) {
						// The check waits 30 seconds after connectivity returns. The flag is
						// cleared at once, so further connectivity broadcasts do not queue more
						// checks.
						taskHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								checkUpdate();
							}

						}, 30000);
						setAutoCheckEnabled(false);
					}
				}
			} catch (Exception e) {
				// Any exception, including one from a null action, is only logged.
				action = "TaskReceiver onReceive err, action = " + action;
				LogUtil.logErrorMessage("ScheduleTaskHandler", action);
			}
		}
	}

	private Handler taskHandler = new Handler() {
		public void handleMessage(Message msg) {
			String androidId = DeviceUtils.getAndroidId(context);// machine id
			switch (msg.what) {
			case 3:
				startThemeTask();
				break;
			case 4:
				boolean isfirstrun = false;
				SharedPreferences pref = PrefsUtil.getConfigPrefs();
				if(pref != null){
					// Defaults to true, so the very first upload is marked as a first run. The
					// flag is then stored as false for every later upload.
					isfirstrun = pref.getBoolean("upload_first_run_statistics", true);
					pref.edit().putBoolean("upload_first_run_statistics", false).commit();
				}
				TouchHelperApplication.getStatisticsManager().upLoadBasicInfoStaticData(androidId,
						false, false, "", isfirstrun, buildStatisticsInfo().toString());
				break;
			case 5:
				ToucherStatisticsManager.getInstance(TouchHelperApplication.getAppContext())
						.uploadStatistics();
				ToucherStatisticsManager.getInstance(TouchHelperApplication.getAppContext())
						.uploadCurrentThemeStatistics(ThemeManager.getInstance().getCurrentThemePackage(TouchHelperApplication.getAppContext()));
				break;
			}
		}
	};
	
	private StringBuffer buildStatisticsInfo(){
		StringBuffer cuttom = new StringBuffer();
		cuttom.append("");
		
		// Appends the language, the system version and a constant 0, each preceded by the "||"
		// separator.
		cuttom.append("||").append(Machine.getLanguage(context));
		cuttom.append("||").append(AppUtils2.getSystemVersion(context));
		
		cuttom.append("||").append("0");
		
		return cuttom;
	}
	//启动主题广告信息扫描
	private void startThemeTask(){
		new Thread(){
			public void run() {
				super.run();
				try {
					// The scan runs on its own thread and any exception is swallowed, so a failed
					// scan is only retried at the next check.
					new ThemeBannerScanner(context).scanThemes();
				} catch (Exception e) {
				}
			}
		}.start();
	}
}
