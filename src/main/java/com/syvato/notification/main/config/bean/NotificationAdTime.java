/*
 * A pair of hours read from one "ad_times" entry and never changed afterwards. Nothing checks that
 * startTime is below endTime, and missing hours read as 0.
 */
package com.syvato.notification.main.config.bean;

/**
 * One hour slot of a day in which a notification may be shown: [startTime, endTime), in hours.
 */
public class NotificationAdTime {
	private long startTime;
	private long endTime;

	public NotificationAdTime(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}
}
