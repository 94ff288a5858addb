// Stand-in for the maker's statistics SDK (gostaticsdk): its time helper.
package com.sytadex.go.gostaticsdk.utiltool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UtilTool {
	/** The time in Beijing (GMT+8), as "yyyy-MM-dd HH:mm:ss". */
	public static String getBeiJinTime(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return format.format(new Date(time));
	}

	public static String getBeiJinTime() {
		return getBeiJinTime(System.currentTimeMillis());
	}
}
