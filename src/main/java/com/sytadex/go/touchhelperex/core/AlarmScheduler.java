/*
 * Schedules one-shot broadcast alarms identified by an integer request id and runs a job for each
 * id when its alarm fires. scheduleAlarm wraps the shared action and the id in a broadcast
 * PendingIntent whose request code is that same id, so scheduling an id again replaces its pending
 * alarm. The receiver registered in the constructor reads the id back and passes it to
 * handleAlarmTask. Ids 0 and 2 schedule themselves again after running (every 12 h and 8 h), which
 * turns the one-shot alarms into repeating cycles; id 3 runs once per alarm.
 */
package com.sytadex.go.touchhelperex.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.sytadex.go.touchhelperex.monitor.ExitAdManager;
import com.sytadex.utils.upgrade.UpgradeManager;

/**
 * <br>描述功能：闹铃调度服务
 *
 */
public class AlarmScheduler {
	/**
	 * 单例
	 */
	private static AlarmScheduler instance = null;
	private Context context;
	private AlarmManager alarmManager;

	/**
	 * The receiver is registered against the context passed here, and that context is kept for the
	 * lifetime of the singleton.
	 */
	private AlarmScheduler(Context context) {
		this.context = context;
		alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.go.gotoucherpro.assist");
		context.registerReceiver(alarmReceiver, filter);
	}
	
	/**
	 * Only the context from the first call is used; arguments of later calls are ignored once the
	 * instance exists.
	 */
	public static AlarmScheduler getInstance(Context context) {
		if(instance == null) {
			synchronized(AlarmScheduler.class) {
				if(instance == null) {
					instance = new AlarmScheduler(context);
				}
			}
		}

		return instance;
	}
	
	/**
	 * 以RTC_WAKEUP方式调度闹铃
	 * @param requestId 闹铃请求码
	 * @param delay 距离闹铃响的时长
	 */
	public void schedule(int requestId, long delay) {
		scheduleAlarm(AlarmManager.RTC_WAKEUP, requestId, delay);
	}
	
	/**
	 * delay is in milliseconds and is added to the clock that matches the alarm type. A negative
	 * delay returns without scheduling, and zero fires as soon as possible.
	 */
	public synchronized void scheduleAlarm(int type, int requestId, long delay) {
		if (delay < 0) {
			return;
		}
		try {
			Intent intent = new Intent("com.go.gotoucherpro.assist");
			// Lets the broadcast also reach packages that are in the stopped state.
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			intent.putExtra("requestId", requestId);
			// Using requestId as the request code gives each id its own PendingIntent, and
			// FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
			PendingIntent operation = PendingIntent.getBroadcast(
					context, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT
			);

			long triMills = 0;
			// ELAPSED types count from boot; every other type is taken as wall-clock time, so
			// 43200000 becomes now plus 12 hours on either clock.
			if (type == AlarmManager.ELAPSED_REALTIME_WAKEUP || type == AlarmManager.ELAPSED_REALTIME) {
				triMills = SystemClock.elapsedRealtime() + delay;
			} else {
				triMills = System.currentTimeMillis() + delay;
			}

			// From KitKat, set() may be batched and delayed, so setExact keeps the requested
			// trigger time.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				alarmManager.setExact(type, triMills, operation);
			} else {
				alarmManager.set(type, triMills, operation);
			}
		} catch (Exception e) {
			// Any failure is printed and swallowed, so the caller gets no sign that the alarm was
			// not set.
			e.printStackTrace();
		}
	}

	/**
	 * 设置默认任务
	 */
	public void scheduleDefaultTasks() {
		schedule(999, 0L);
		// Id 0 first fires 43200000 ms (12 h) from now and then keeps itself going from
		// handleAlarmTask.
		schedule(0, 43200000L);
	}

	private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.go.gotoucherpro.assist")) {
				// A missing extra yields -1, which matches no case below.
				int requestId = intent.getIntExtra("requestId", -1);
				handleAlarmTask(requestId);
			}
		}
	};
	
	/**
	 * 执行闹铃任务实体
	 * @param requestCode 闹铃请求码
	 */
	public void handleAlarmTask(int requestCode){
		// Ids 0 and 2 schedule their next run after doing their work; id 3 and unknown ids
		// schedule nothing.
		switch (requestCode) {
			case 0 : {
				// 注册广播接收监听新版本
				UpgradeManager.getInstance().registerThemeListener(context);
				//从新调度闹铃任务
				schedule(0, 43200000L);
				break;
			}
			case 2 : {
				ServerAbTestManager.getInstance().refreshAllConfigs();
				//从新调度闹铃任务
				schedule(2, 28800000L);
				break;
			}
			case 3: {
				Log.d("TopAppScheduleService", "handleAlarmTask: monitor app start");
				ExitAdManager.getInstance().onReset();
				break;
			}
			default:break;
		}
	}
}
