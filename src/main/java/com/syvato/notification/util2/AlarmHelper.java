/*
 * Schedules a PendingIntent at a wall-clock time, waking the device, and returns whether that
 * worked. Any failure is logged and reported as a statistics event instead of being thrown.
 */
package com.syvato.notification.util2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.syvato.notification.main.statistic.StatisticsEvents;

/**
 * AlarmManager封装类
 */
public class AlarmHelper {

	/**
	 * 设置闹钟
	 * 
	 * @param context
	 *            Context
	 * @param triggerAtMillis
	 *            执行时间点（毫秒）
	 * @param operation
	 *            PendingIntent
	 * @return 是否设置成功
	 */
	public static boolean setAlarm(Context context, long triggerAtMillis, PendingIntent operation) {
		if (context == null) {
			NotificationLog.debug(null, "Set alarm fail: context is null.");
			return false;
		}

		try {
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Cancelling first leaves at most one pending alarm for this PendingIntent.
			alarmManager.cancel(operation);
			// RTC_WAKEUP reads triggerAtMillis as System.currentTimeMillis time and wakes the
			// device when it fires.
			alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);

		} catch (Exception e) {
			e.printStackTrace();
			NotificationLog.debug(null, "Set alarm fail: " + e.toString());
			// Any failure while scheduling is reported and returns false, so callers only need to
			// check the result.
			StatisticsEvents.reportException(context, "setAlarm", e.toString(), "");
			return false;
		}

		return true;
	}

}
