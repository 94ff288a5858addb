/*
 * Mirrors one preference, report_silently, in a static field. init reads it (default false), and
 * the setter updates the field and the file together, so code in the process reads the field.
 */
package com.sytadex.go.feedback.common;

import android.content.Context;

/**
 * The feedback SDK's settings (preferences "GoFeedbackSDKConf"), loaded by init in each process
 * that reports or shows a crash; init also gives ResourceLoader its context.
 */
public class SdkSettings {
	private static final String PREFS_NAME = "GoFeedbackSDKConf";

	/** true: a crash is submitted at once; false: written to a file and the user is asked. */
	public static boolean reportSilently = false;

	public static void init(Context context) {
		ResourceLoader.init(context);
		reportSilently = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("report_silently",
				false);
	}

	public static void setReportSilently(Context context, boolean silently) {
		reportSilently = silently;
		// commit writes synchronously, so the value is on disk when this returns.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("report_silently", silently)
				.commit();
	}
}
