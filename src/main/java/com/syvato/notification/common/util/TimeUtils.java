/*
 * Counts calendar days by moving each instant to its local midnight and dividing the gap by one
 * day's length.
 */
package com.syvato.notification.common.util;

import java.util.Calendar;

/**
 * Date arithmetic for the notification SDK.
 */
public class TimeUtils {

	/**
	 * @return the number of calendar days (local time) between the two instants, never negative;
	 *         two times on the same day give 0.
	 */
	public static long getDaysBetween(long timeMillis1, long timeMillis2) {
		// For 23:00 on one day and 01:00 two days later, the midnights lie 48 hours apart, giving
		// 2.
		long day = 24L * 60 * 60 * 1000;
		// Rounded, so a daylight-saving day of 23 or 25 hours still counts as one.
		return Math.round(Math.abs(startOfDay(timeMillis1) - startOfDay(timeMillis2)) / (double) day);
	}

	private static long startOfDay(long timeMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
}
