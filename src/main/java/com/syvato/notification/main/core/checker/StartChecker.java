/*
 * Counts starts in a window that opens at the first start after the previous window has ended. The
 * window start and the count are kept in their own preferences file. reset clears both, so the
 * next start opens a new window with a count of 1.
 */
package com.syvato.notification.main.core.checker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Guards against a start loop: the SDK may be started at most MAX_STARTS times in a day without a
 * notification having been shown in between. A shown notification (reset) clears the count.
 */
public class StartChecker {
	static final int MAX_STARTS = 10;
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * Counts this start.
	 * 
	 * @return whether the start is allowed.
	 */
	public static synchronized boolean canStart(Context context) {
		SharedPreferences prefs = getPrefs(context);
		long now = System.currentTimeMillis();
		long firstStart = prefs.getLong("firstStartTime", 0L);
		int count = prefs.getInt("startCount", 0);
		// A clock moved back before the window start also opens a new window. Example: a window
		// opened at time 0; a start at 86,400,000 ms, one day later, resets the count and is
		// counted as 1. Within one window, the eleventh start returns false.
		if (now - firstStart >= DAY_MILLIS || now < firstStart) {
			firstStart = now;
			count = 0;
		}
		count++;
		// The count is stored even for a refused start, so it keeps growing past MAX_STARTS and
		// every later start is refused until the window ends or reset runs.
		prefs.edit().putLong("firstStartTime", firstStart).putInt("startCount", count).commit();
		return count <= MAX_STARTS;
	}

	public static synchronized void reset(Context context) {
		getPrefs(context).edit().clear().commit();
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("notification_sdk_start_checker", Context.MODE_PRIVATE);
	}
}
