/*
 * A lazily created singleton that wires up the crash SDK. init stores the application context,
 * loads the saved settings, fills the shared CrashConfig and then creates the CrashHandler, so the
 * handler starts with settings and resources in place. The setters write process-wide state, and
 * setNetworkEnabled needs init first for its context.
 */
package com.sytadex.go.feedback;

import android.content.Context;

import com.sytadex.go.feedback.common.SdkSettings;
import com.sytadex.go.feedback.crash.CrashConfig;
import com.sytadex.go.feedback.crash.CrashHandler;
import com.sytadex.go.feedback.crash.CrashReporter;

/**
 * Starts crash reporting: installs CrashHandler as the process's uncaught-exception handler.
 */
public class FeedbackManager {
	private static FeedbackManager instance;

	private Context context;

	public static synchronized FeedbackManager getInstance() {
		if (instance == null) {
			instance = new FeedbackManager();
		}
		return instance;
	}

	/**
	 * @param logDirectory where crash reports are written before the user sends them
	 * @param svnVersion the build's revision, sent with each report
	 */
	public void init(Context context, String logDirectory, String svnVersion, String channel) {
		this.context = context.getApplicationContext();
		SdkSettings.init(this.context);
		CrashConfig config = CrashConfig.getInstance();
		config.logDirectory = logDirectory;
		// Tagged so the build shows in each report's CustomData.
		config.customData = "svn:" + svnVersion;
		new CrashHandler(this.context, this.context.getPackageName(), channel);
	}

	/**
	 * The record type of the crash reports (CrashReporter.REPORT_VERSION).
	 */
	public void setReportType(int type) {
		CrashReporter.REPORT_VERSION = type;
	}

	/**
	 * With the network on, a crash is reported at once; with it off, the report is written to a
	 * file and sent only when the user agrees in CrashReportDialog.
	 */
	public void setNetworkEnabled(boolean enabled) {
		// Also saved in preferences, so the choice holds in later processes once SdkSettings.init
		// loads it.
		SdkSettings.setReportSilently(context, enabled);
	}
}
